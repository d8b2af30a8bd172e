package cn.norrador.app.dto;

public class GetUserBalanceDto {

    private String balance;
    private String cashbalance;

    public String getBalance() {
        return balance;
    }

    public String getCashbalance() {
        return cashbalance;
    }

}

package cn.norrador.app.dto;

import java.util.List;

/**
 * Reply of getFirstScreenAD: the ads to show at start.
 */
public class FirstScreenADListResult {

    private List<FirstScreenADListDto> data;

    public List<FirstScreenADListDto> getData() {
        return data;
    }

}

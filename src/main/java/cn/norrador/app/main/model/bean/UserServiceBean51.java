/*
 * Supplies only its layout resource; any binding is left to the base bean.
 */
package cn.norrador.app.main.model.bean;

import cn.norrador.app.R;

public class UserServiceBean51 extends UserServiceBaseBean {
    @Override
    public int getItemLayoutIdAfterBase() {
        return R.layout.item_home_user_service_layout51;
    }
}

// Stand-in for CommonAdapter (com.mcxtzhang.commonadapter): an item of a multi-type list names
// its own layout and binds itself into the holder made from it.
package com.mcxtzhang.commonadapter.rv.mul;

import com.mcxtzhang.commonadapter.rv.ViewHolder;

public interface IMulTypeHelper {
    int getItemLayoutId();

    void onBind(ViewHolder holder);
}

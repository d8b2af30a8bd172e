// Stand-in for Alibaba SecurityGuard / JAQ (com.alibaba.wireless.security.jaq.avmp): the AVMP
// signing component, got from SecurityGuardManager.getInterface.
package com.alibaba.wireless.security.jaq.avmp;

import com.alibaba.wireless.security.jaq.JAQException;

public interface IJAQAVMPSignComponent {

    boolean initialize() throws JAQException;

    byte[] avmpSign(int signType, byte[] input) throws JAQException;
}

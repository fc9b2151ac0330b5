/*
 * Declares lookup, alias update and sharing operations on devices, keyed by openId, appkey and
 * device identifier; no behaviour is defined here.
 */
package com.belnonex.webprinter.device.api.v1_0_0;

import com.belnonex.webprinter.device.model.v1_0_0.DeviceDetail;
import com.belnonex.webprinter.device.model.v1_0_0.DeviceInfo;
import com.belnonex.webprinter.device.model.v1_0_0.QueryShareCodeResult;
import com.belnonex.webprinter.device.model.v1_0_0.ShareInfo;

import java.util.List;

public interface EndpointDeviceSource {


    /**
     * The detail payload type T is chosen by the caller.
     */
    public <T> DeviceDetail<T> getDetail(String openId, String appkey, String identifier);
    
    //查询分享打印机列表
    public ShareInfo querySharedDevice(String openId, String appkey);
    
    //查询分享码
    public List<QueryShareCodeResult> queryShareCode(String identifier);
    
    //添加打印机
    public void addShareDevice(String openId, String appkey, String identifier, String code, String alias);

     public void updateAlias(DeviceInfo deviceInfo);
    
    /**
     * Takes the same openId, appkey and identifier triple that addShareDevice uses.
     */
    public void cancelShareDevice(String openId, String appkey, String identifier);
  
     
    
}

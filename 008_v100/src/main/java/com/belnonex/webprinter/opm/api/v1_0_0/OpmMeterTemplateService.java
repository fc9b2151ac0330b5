package com.belnonex.webprinter.opm.api.v1_0_0;

import java.util.Map;

/**
 * OPM 计数模板服务
 */
public interface OpmMeterTemplateService {
    
    /**
     * 保存或更新计数采集模板
     * @param tenantId 租户ID
     * @param brandName 品牌名称
     * @param modelName 型号名称
     * @param mibTemplate MIB模板（JSON字符串）
     */
    void saveOrUpdateTemplate(String tenantId, String brandName, String modelName, String mibTemplate);
    
    /**
     * 加载符合关键词的计数采集模板
     * @param tenantId 租户ID
     * @param brandName 品牌名称
     * @param modelName 型号名称
     * @return MIB模板（JSON字符串），如果未找到则返回null
     */
    String loadTemplate(String tenantId, String brandName, String modelName);
    
    /**
     * 检查模板是否存在
     * @param tenantId 租户ID
     * @param brandName 品牌名称
     * @param modelName 型号名称
     * @return 如果存在返回true，否则返回false
     */
    boolean existsTemplate(String tenantId, String brandName, String modelName);
    
    /**
     * 查询计数采集模板信息
     * @param tenantId 租户ID
     * @param brandName 品牌名称
     * @param modelName 型号名称
     * @return 模板信息Map，包含id、brand、model、mibTemplate、updatedAt，如果不存在则返回null
     */
    java.util.Map<String, Object> getTemplate(String tenantId, String brandName, String modelName);
}

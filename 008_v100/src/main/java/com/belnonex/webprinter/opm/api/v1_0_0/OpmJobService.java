package com.belnonex.webprinter.opm.api.v1_0_0;

import com.belnonex.webprinter.wdr.model.v1_0_0.opm.OpmClientJob;

import java.util.List;

/**
 * OPM 任务服务
 */
public interface OpmJobService {
    /**
     * 批量创建任务
     * @param jobs List<OpmClientJob>
     */
    void batchCreateJobs(List<OpmClientJob> jobs);
}

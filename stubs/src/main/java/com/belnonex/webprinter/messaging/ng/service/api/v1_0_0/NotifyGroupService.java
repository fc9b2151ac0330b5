/*
 * Stand-in for the platform host's notify groups service (the host is not part of this product): the
 * groups of users that a device's alarms are sent to, and how.
 */
package com.belnonex.webprinter.messaging.ng.service.api.v1_0_0;

import com.belnonex.webprinter.wdr.model.v1_0_0.ng.model.NotifyGroupInfo;

import java.util.List;

public interface NotifyGroupService {

	/**
	 * The groups whose names hold the keyword; all when it is null.
	 */
	List<NotifyGroupInfo> listGroups(String keyword);

	/**
	 * The group with its users and ways, as a device's alarms use it; null when there is none.
	 */
	NotifyGroupInfo getNotifyGroupByDevice(String groupId);
}

/*
 * Serializable notify group: an id, a display name, its PlatformUser list and a NotifyWay that
 * holds one flag per delivery channel.
 */
package com.belnonex.webprinter.wdr.model.v1_0_0.ng.model;

import com.belnonex.webprinter.auth.api.v1_0_0.PlatformUser;
import java.io.Serializable;
import java.util.List;

/**
 * A notify group: the users that a device's alarms go to, and the ways they are sent.
 */
public class NotifyGroupInfo implements Serializable {

	/**
	 * Keep this value unchanged, or groups serialized earlier will no longer deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String groupId;
	private String groupName;
	private List<PlatformUser> userList;
	/**
	 * May be null until set, unlike the primitive flags inside it.
	 */
	private NotifyWay way;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<PlatformUser> getUserList() {
		return userList;
	}

	public void setUserList(List<PlatformUser> userList) {
		this.userList = userList;
	}

	public NotifyWay getWay() {
		return way;
	}

	public void setWay(NotifyWay way) {
		this.way = way;
	}
}

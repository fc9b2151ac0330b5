/*
 * Part of the stand-in for the platform host (the host is not part of this product): its notify
 * groups service. The groups (their users, and whether alarms reach them on the platform and by
 * e-mail) are the platform's messaging settings, read from notify-groups.json in the kernel's conf
 * folder at each call; none when the file is missing.
 */
package stubs.platform;

import com.belnonex.webprinter.framework.fs.KernelFileSystem;
import com.belnonex.webprinter.messaging.ng.service.api.v1_0_0.NotifyGroupService;
import com.belnonex.webprinter.wdr.model.v1_0_0.ng.model.NotifyGroupInfo;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotifyGroups implements NotifyGroupService {

	private static List<NotifyGroupInfo> groups() {
		Path file = KernelFileSystem.getDefault().getConfDir().toPath().resolve("notify-groups.json");
		if (!Files.isRegularFile(file)) {
			return new ArrayList<NotifyGroupInfo>();
		}
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			return new ArrayList<NotifyGroupInfo>(Arrays.asList(new Gson().fromJson(in, NotifyGroupInfo[].class)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public List<NotifyGroupInfo> listGroups(String keyword) {
		List<NotifyGroupInfo> list = groups();
		list.removeIf(group -> keyword != null && (group.getGroupName() == null || !group.getGroupName().contains(keyword)));
		return list;
	}

	@Override
	public NotifyGroupInfo getNotifyGroupByDevice(String groupId) {
		for (NotifyGroupInfo group : groups()) {
			if (group.getGroupId().equals(groupId)) {
				return group;
			}
		}
		return null;
	}
}

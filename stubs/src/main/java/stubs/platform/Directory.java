/*
 * Part of the stand-in for the platform host (the host is not part of this product): its directory
 * of the login platforms' departments and users, read from directory.json in the kernel's conf
 * folder at each call (empty when the file is missing): departments by platform code and id with
 * their names, users by id and platform code with their e-mail addresses.
 */
package stubs.platform;

import com.belnonex.webprinter.framework.fs.KernelFileSystem;
import com.belnonex.webprinter.platform.api.v1_0_0.PlatformDepartment;
import com.belnonex.webprinter.uniman.api.v1_0_0.PlatformDepartmentAndUserService;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Directory implements PlatformDepartmentAndUserService {

	static class Department implements PlatformDepartment {
		String platformCode, deptId, name;

		@Override
		public String getName() {
			return name;
		}
	}

	static class User implements UserDetail {
		String platformCode, userId, email;

		@Override
		public String getEmail() {
			return email;
		}
	}

	static class Entries {
		List<Department> departments = new ArrayList<Department>();
		List<User> users = new ArrayList<User>();
	}

	private static Entries entries() {
		Path file = KernelFileSystem.getDefault().getConfDir().toPath().resolve("directory.json");
		if (!Files.isRegularFile(file)) {
			return new Entries();
		}
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, Entries.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public List<PlatformDepartment> queryDepartments(String platformCode, String deptId) {
		List<PlatformDepartment> found = new ArrayList<PlatformDepartment>();
		for (Department department : entries().departments) {
			if (Objects.equals(department.platformCode, platformCode) && Objects.equals(department.deptId, deptId)) {
				found.add(department);
			}
		}
		return found;
	}

	@Override
	public UserDetail getDetail(String userId, String platformCode) {
		for (User user : entries().users) {
			if (Objects.equals(user.userId, userId) && Objects.equals(user.platformCode, platformCode)) {
				return user;
			}
		}
		return null;
	}
}

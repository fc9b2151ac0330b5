/*
 * Marked as an OSGi service with id OperationManagerPlugin, it describes the operation-manager
 * plugin to its host through IPlugin. It supplies a fixed name, a constant GOOD diagnosis, four
 * admin menu entries and a fixed role. Its flags leave it off by default while letting it be
 * disabled. The class lists both opm.monitor and opm.meter in FunctionRequired, and each menu
 * entry's getUrl carries its own keys.
 */
package com.belnonex.webprinter.opm.api.v1_0_0.plugin;

import com.belnonex.annotation.osgi.v1_0_0.service.OsgiService;
import com.belnonex.webprinter.license.model.v1_0_0.FunctionRequired;
import com.belnonex.webprinter.plugin.spi.v1_0_0.IDiagnosis;
import com.belnonex.webprinter.plugin.spi.v1_0_0.IPlugin;
import com.belnonex.webprinter.plugin.spi.v1_0_0.ISettingConfig;
import com.belnonex.webprinter.wdr.model.v1_0_0.cmd.Constants;

import java.util.Arrays;
import java.util.List;

@OsgiService(id = "OperationManagerPlugin")
@FunctionRequired({"opm.monitor", "opm.meter"})
public class OperationManagerPlugin implements IPlugin {

	// Public constant that getQualifyName returns as the plugin's name.
	public final static String QNAME = "operation-manager";

	@Override
	public String getQualifyName() {
		return QNAME;
	}

	@Override
	public IDiagnosis diagnose() {
		return IDiagnosis.GOOD;
	}

	@Override
	public List<ISettingConfig> settings() {
		// Builds a fixed-size list of four anonymous entries; none is a popup and all share one
		// icon. They differ in URL, label and the keys on getUrl: device-manage and client-manage
		// list both keys, device-monitor lists only opm.monitor, and device-meter lists only
		// opm.meter.
		return Arrays.<ISettingConfig> asList(new ISettingConfig() {
			
			@Override
			public boolean isPopup() {
				return false;
			}
			
			@FunctionRequired({"opm.monitor", "opm.meter"})
			@Override
			public String getUrl() {
				return "/admin/opm/device-manage";
			}
			
			@Override
			public String getLabel() {
				return "设备管理";
			}
			
			@Override
			public String getIcon() {
				return "icon-shezhi";
			}
		}, new ISettingConfig() {
			
			@Override
			public boolean isPopup() {
				return false;
			}
			
			@FunctionRequired({"opm.monitor"})
			@Override
			public String getUrl() {
				return "/admin/opm/device-monitor";
			}
			
			@Override
			public String getLabel() {
				return "设备监控";
			}
			
			@Override
			public String getIcon() {
				return "icon-shezhi";
			}
		}, new ISettingConfig() {
			
			@Override
			public boolean isPopup() {
				return false;
			}
			
			@FunctionRequired({"opm.meter"})
			@Override
			public String getUrl() {
				return "/admin/opm/device-meter";
			}
			
			@Override
			public String getLabel() {
				return "设备抄表";
			}
			
			@Override
			public String getIcon() {
				return "icon-shezhi";
			}
		}, new ISettingConfig() {
			
			@Override
			public boolean isPopup() {
				return false;
			}
			
			@FunctionRequired({"opm.monitor","opm.meter"})
			@Override
			public String getUrl() {
				return "/admin/opm/client-manage";
			}
			
			@Override
			public String getLabel() {
				return "终端管理";
			}
			
			@Override
			public String getIcon() {
				return "icon-shezhi";
			}
		});
	}

	@Override
	public boolean allowDisable() {
		return true;
	}

	@Override
	public boolean defaultEnabled() {
		return false;
	}

	@Override
	public Boolean isPrivateClient() {
		// Returns null rather than true or false, leaving this Boolean unset.
		return null;
	}

	@Override
	public Constants.ROLE getRole() {
		return Constants.ROLE.UNIMAN;
	}

}

/*
 * Stand-in for the platform host's MVC model (the host is not part of this product): a route that
 * returns a view name fills the model; the host answers the view's name and the model as JSON (the
 * host's page templates are not in this product).
 */
package com.belnonex.mvc.api.v1_0_0.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModelAndView {

	private final Map<String, Object> model = new LinkedHashMap<String, Object>();

	public Map<String, Object> getModel() {
		return model;
	}
}

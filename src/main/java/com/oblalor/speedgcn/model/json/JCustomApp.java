/*
 * Custom app record with id, type string, template id and a `JApp`.
 */
package com.oblalor.speedgcn.model.json;

public class JCustomApp {
	public Long id;
	public String type;
	public Long template;
	public JApp app;

}

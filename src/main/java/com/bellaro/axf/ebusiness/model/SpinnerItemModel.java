package com.bellaro.axf.ebusiness.model;

import com.bellaro.axf.framework.model.BasicModel;

/**
 * One entry of the province / city / area spinners (a geo of the server). The spinners show
 * toString(), so it returns the name; the first entry of each list is the placeholder "请选择"
 * with the empty code.
 */
public class SpinnerItemModel extends BasicModel {

	private String code; // geo id
	private String name;

	public SpinnerItemModel(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return name;
	}
}

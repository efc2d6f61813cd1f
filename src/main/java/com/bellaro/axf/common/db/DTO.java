package com.bellaro.axf.common.db;

/**
 * 数据库实体的父类：提供 xUtils 所需的主键 id.
 */
public class DTO {

	private int id;
}

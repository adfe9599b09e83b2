/*
 * Plain holder of one module's display name and the Activity class it launches.
 */
package com.quaralia.androidmobile.bizlogic.main.model;

/**
 * 模块实体类: a module of assets/mdconfig.xml; launchclass is a fully qualified Activity name.
 */
public class MainModulesModel {
	public String modulename, launchclass;
}

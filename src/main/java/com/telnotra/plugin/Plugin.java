/*
 * Abstract base for plugins that carry a name, the app context and a parameter bag, and that
 * receive two lifecycle callbacks. A static factory builds subclasses by reflection through their
 * (Context, PluginParams) constructor, so any subclass created that way must declare one; its
 * visibility does not matter because access is forced.
 */
package com.telnotra.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 插件基类
 *
 */
public abstract class Plugin {
	/**
	 * 当前插件的名字
	 */
	protected String name;
	/**
	 * 当前插入实例化时的参数
	 */
	protected PluginParams params;
	/**
	 * 程序工作的上下文
	 */
	protected Context appContext;
	/**
	 * 
	 * @param context
	 * 			当前APP的上下文
	 * @param params
	 * 			
	 */
	protected Plugin(Context context, PluginParams params) {
		// A null name makes the three-argument constructor fall back to the class's simple name.
		this(context, null, params);
	}
	/**
	 * name为空时使用类名作为插件名
	 */
	protected Plugin(Context context, String name, PluginParams params) {
		this.appContext = context;
		this.params = params;
		// TextUtils.isEmpty counts both null and "" as empty, so either gives the simple class
		// name, e.g. "MapPlugin".
		if (TextUtils.isEmpty(name))
			this.name = this.getClass().getSimpleName();
		else
			this.name = name;
	}
	public String getName() {
		return name;
	}
	public abstract void onMainActivityCreate(Activity mainAct);
	public abstract void onApplicationCreate(Application app);
	
	@SuppressWarnings("unchecked")
	public static <T extends Plugin> T newInstance(Context context, Class<T> cls, PluginParams params) {
		try {
			// Only the two-argument constructor is looked up, so a subclass declaring just the
			// three-argument form throws NoSuchMethodException here.
			Constructor<T> c = cls.getDeclaredConstructor(Context.class, PluginParams.class);
			c.setAccessible(true);
			return (T) c.newInstance(context, params);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Every reflection failure is printed and ends in null, which callers must check.
		return null;
	}
}

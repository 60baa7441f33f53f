/*
 * Advice pair that switches the thread's custom data source name according to the package of the
 * advised target object. doBefore looks up that package name in aopDynamicDatasource.properties
 * and, if it is mapped, pushes the current name onto a per-thread stack and sets the mapped one.
 * doAfter repeats the lookup and restores the pushed name, or strips the custom part when the
 * stack is empty. Both act only when DynamicDataSourceContext already holds a name, and they must
 * run as a matching pair around each join point.
 */
package com.valvito.rmplatform.dao.support;

import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.util.IoStreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;

import org.aspectj.lang.JoinPoint;

/**
 * aop在数据源名称上切换数据源，
 * 因为有自定义的数据源，需要动态的卸载或者挂载该数据源来使用，
 * 所以必须用到aop，要将前后标准数据源名称的内容清除赋值，以免给后续操作带来困扰。
 */
public class DynamicDataSourceAspect {

	/**
	 * Per-thread stack so that nested advised calls restore names in reverse order.
	 */
	private static final ThreadLocal<Deque<String>> PREVIOUS = new ThreadLocal<Deque<String>>() {
		@Override
		protected Deque<String> initialValue() {
			return new ArrayDeque<String>();
		}
	};

	public void doBefore(JoinPoint jp) {
		String data = DynamicDataSourceContext.getSp();
		// Nothing is pushed unless a name is already set, which keeps doAfter from popping a name
		// this call never saved.
		if(data != null && !"".equals(data)) {
			String className = jp.getTarget().getClass().getName();
			int dotIndex = className.lastIndexOf(".");
			// Everything before the last dot is the lookup key, for example a target class
			// a.b.FooDao gives the key a.b.
			String packeName= className.substring(0, dotIndex);
			String dataSource = getSysMessage(packeName);
			if(dataSource != null && !"".equals(dataSource) ) {
				PREVIOUS.get().push(data);
				DynamicDataSourceContext.putSp(dataSource);
			}
		}
	}

	public void doAfter(JoinPoint jp) {
		String data = DynamicDataSourceContext.getSp();
		if(data != null && !"".equals(data)) {
			String className = jp.getTarget().getClass().getName();
			int dotIndex = className.lastIndexOf(".");
			String packeName= className.substring(0, dotIndex);
			String dataSource = getSysMessage(packeName);
			if(dataSource != null && !"".equals(dataSource) ) {
				Deque<String> previous = PREVIOUS.get();
				// An empty stack means no matching doBefore pushed on this thread, so only the
				// part before the comma is kept.
				if(previous.isEmpty()) {
					DynamicDataSourceContext.remove();
				} else {
					DynamicDataSourceContext.putSp(previous.pop());
				}
			}
		}
	}

	/**
	 * Reloads the properties file from the classpath on every call. The stream is closed after loading.
	 * Returns null when loading fails.
	 */
	public static String getSysMessage (String key) {
		InputStream in = null;
		Properties props = null;
		try{
			in = ContextHolder.getApplicationContext().getResource("classpath:aopDynamicDatasource.properties").getInputStream();

			props = new Properties();
			props.load(in);
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			IoStreamUtil.close(in);
		}
		// 配置文件读取失败时没有可用的映射
		return props == null ? null : props.getProperty(key);
	}

}

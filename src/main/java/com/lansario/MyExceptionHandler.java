package com.lansario;

import android.content.Context;
import android.os.Handler;

import com.lansario.utilities.Global;

import java.util.Set;

public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static MyExceptionHandler instance;

	private MyExceptionHandler(Context context) {

	}

	private static MyExceptionHandler getInstance(Context context) {
		if (instance == null) {
			instance = new MyExceptionHandler(context);
		}
		return instance;
	}

	public static boolean setHandler(Context context) {
		MyExceptionHandler.getInstance(context);
		MyExceptionHandler.installHandlers();
		Global.Log("SET handler aaaa");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Global.Log("SET handler aaaa");
				MyExceptionHandler.installHandlers();
			}
		}, 300);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Global.Log("SET handler aaaa");
				MyExceptionHandler.installHandlers();
			}
		}, 500);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Global.Log("SET handler aaaa2222");
				MyExceptionHandler.installHandlers();
			}
		}, 1000);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Global.Log("SET handler aaaa333");
				MyExceptionHandler.installHandlers();
			}
		}, 1800);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Global.Log("SET handler aaaa444");
				MyExceptionHandler.installHandlers();
			}
		}, 2500);
		return true;
	}

	private static void installHandlers() {
		try {
			Thread.UncaughtExceptionHandler currentHandler = Thread
					.getDefaultUncaughtExceptionHandler();
			if (currentHandler != instance) {
				if (currentHandler != null) {
					Global.Log("aaaaSet"+"_"+currentHandler.getClass().getName());
				}
				Thread.setDefaultUncaughtExceptionHandler(instance);
			}

			final Set<Thread> threads = Thread.getAllStackTraces().keySet();
			for (final Thread aThread : threads) {
				if (aThread == null)
					continue;
				currentHandler = aThread.getUncaughtExceptionHandler();

				if (currentHandler != instance) {
					if (currentHandler != null) {
						Global.Log("aaaaSet"+"_"+currentHandler.getClass().getName());
					}
					// install our handler
					aThread.setUncaughtExceptionHandler(instance);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {
		Global.killCurrentProcess();
	}

}

/*
 * Lets a bound client reach the StudentMsgService instance that created it, through getService.
 */
package com.lanvavik.weishi.student.service;

import android.os.Binder;

public class LocalBinder extends Binder
{
	final StudentMsgService service;

	public LocalBinder(StudentMsgService service)
	{
		this.service = service;
	}

	public StudentMsgService getService()
	{
		return service;
	}
}

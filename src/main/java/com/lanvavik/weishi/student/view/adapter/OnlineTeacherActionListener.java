/*
 * Callbacks that OnlineTeacherAdapter fires from a teacher row's chat and profile buttons.
 */
package com.lanvavik.weishi.student.view.adapter;

import com.lanvavik.weishi.common.serverapi.entity.OnlineTeacherEntity;

public interface OnlineTeacherActionListener {

	void onChat(OnlineTeacherEntity teacher);

	void onProfile(OnlineTeacherEntity teacher);
}

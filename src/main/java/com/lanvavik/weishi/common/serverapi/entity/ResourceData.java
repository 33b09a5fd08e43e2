/*
 * Response wrapper whose inner object pairs a hasData flag with a resource entity.
 */
package com.lanvavik.weishi.common.serverapi.entity;

/**
 * 获取资源信息
 */
public class ResourceData extends ServerData {
	public ResourceInnerData data;

	public static class ResourceInnerData {
		public ResourceEntity data;
		public boolean hasData;
	}
}

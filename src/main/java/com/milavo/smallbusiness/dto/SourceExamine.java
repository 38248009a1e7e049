/*
 * Holds an inspection result as a status text, a description and a list of photo URLs, all
 * read-only, and is Serializable.
 */
package com.milavo.smallbusiness.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 验货结果
 */
public class SourceExamine implements Serializable {
	/** 验货结果 */
	private String statusVar;
	/** 验货说明 */
	private String description;
	/** 验货照片 */
	private List<String> imageUrlList;

	public String getStatusVar() {
		return statusVar;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getImageUrlList() {
		return imageUrlList;
	}
}

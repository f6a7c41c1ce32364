/*
 * Holds one image's full and thumbnail URLs with its display order, and converts whole lists of
 * images to and from JSON with a Gson instance that the caller supplies.
 */
package me.welretor.api.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class Image implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String thumbnailUrl;
	private int displayOrder;

	/**
	 * An empty string is stored as null so that readers need only a null check; a null argument
	 * throws from compareTo.
	 */
	public void setUrl(String url) {
		this.url = "".compareTo(url) == 0 ? null : url;
	}

	public String getUrl() {
		return url;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	@Override
	public boolean equals(Object object) {
		boolean equals = false;

		// Object identity short-circuits; otherwise the URL, the thumbnail URL and the display
		// order must all match.
		if (super.equals(object)) {
			equals = true;
		} else if (object instanceof Image) {
			Image image = (Image) object;

			if (ObjectUtils.isEqual(this.url, image.url) && ObjectUtils.isEqual(this.thumbnailUrl, image.thumbnailUrl)
					&& ObjectUtils.isEqual(this.displayOrder, image.displayOrder)) {
				equals = true;
			}
		}

		return equals;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Image [");
		sb.append(" url='").append(url).append("'");
		sb.append(" thumbnailUrl='").append(thumbnailUrl).append("'");
		sb.append(" displayOrder='").append(displayOrder).append("'");
		sb.append(" ]");
		return sb.toString();
	}
	
	public static String createImageListJson(final List<Image> mvList, final Gson gson) {

		String json = gson.toJson(mvList);

		return json;
	}

	/**
	 * The anonymous TypeToken subclass keeps the List<Image> element type at runtime, which
	 * erasure would otherwise lose, so Gson builds Image elements. Gson writes fields directly, so
	 * an empty url in the JSON stays empty instead of becoming null.
	 */
	public static List<Image> createImageList(final String mvJsonString, final Gson gson) {

		final List<Image> mvList = gson.fromJson(mvJsonString, new TypeToken<List<Image>>() {
		}.getType());

		return mvList;

	}
}

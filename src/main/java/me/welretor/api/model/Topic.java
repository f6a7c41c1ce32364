package me.welretor.api.model;

import android.annotation.SuppressLint;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Model class which identifies a basic topic.
 */
@SuppressLint("UseSparseArrays")
public class Topic {

	/**
	 * Lookup from the numeric list type id to its ListType. It is built once in the static block
	 * and shared by every instance.
	 */
	private static final Map<Integer, ListType> listTypeMapping;
	static {
		Map<Integer, ListType> map = new HashMap<Integer, ListType>();

		map.put(1, ListType.Regular);
		map.put(2, ListType.Agenda);
		map.put(3, ListType.Exhibitors);
		map.put(4, ListType.Speakers);
		map.put(5, ListType.File);

		// Wrapped as unmodifiable, so a later put on the map throws UnsupportedOperationException
		// instead of changing the mapping for every topic.
		listTypeMapping = Collections.unmodifiableMap(map);
	}

	/**
	 * Never returns null. An id outside 1 to 5, including 0 when no id was ever set, reads as
	 * Regular. For example, id 9 gives Regular and id 2 gives Agenda.
	 */
	public ListType getLisType() {
		return listTypeMapping.get(listTypeId) != null ? listTypeMapping
				.get(listTypeId) : ListType.Regular;
	}

	public void setLisType(int lType) {
		// Stores the raw id without checking it. The id is resolved only when read, so an unknown
		// id is kept and reported as Regular.
		listTypeId = lType;
	}

	/** Unique id to reference the current topic. */
	private int topicId;

	/** Name of the topic. */
	private String name;

	/** Description of the topic. */
	private String description;

	/** Image url of the topic. */
	private String imageUrl;

	/** Links of the current topic. */
	private List<Link> topicLinks;

	/** Subject id of the current topic. */
	private int subjectId;

	/** Tags to concatenate. */
	private String titleTags;

	/**
	 * Raw key into listTypeMapping. It is 0 until setLisType is called.
	 */
	private int listTypeId;

	/**
	 * Initializes the topic id of the current topic.
	 * 
	 * @param aTopicId
	 *            The topic id of the current topic.
	 * 
	 */
	public void setTopicId(int aTopicId) {
		topicId = aTopicId;
	}

	/**
	 * Obtains the topic id of the current topic.
	 * 
	 * @return int The topic id of the current topic.
	 * 
	 */
	public int getTopicId() {
		return topicId;
	}

	/**
	 * Initializes the name of the current topic.
	 * 
	 * @param aName
	 *            The name of the current topic.
	 * 
	 */
	public void setName(String aName) {
		name = aName;
	}

	/**
	 * Obtains the name of the current topic.
	 * 
	 * @return The name of the current topic.
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Initializes the description of the current topic.
	 * 
	 * @param aDescription
	 *            The description of the current topic.
	 * 
	 */
	public void setDescription(String aDescription) {
		description = aDescription;
	}

	/**
	 * Obtains the description of the current topic.
	 * 
	 * @return The description of the current topic.
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Initializes the image url of the current topic.
	 * 
	 * @param aUrl
	 *            The image url of the current topic.
	 * 
	 */
	public void setImageUrl(String aUrl) {
		imageUrl = aUrl;
	}

	/**
	 * Obtains the image url of the current topic.
	 * 
	 * @return The image url of the current topic.
	 * 
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Initializes the links of the current topic.
	 * 
	 * @param aLinks
	 *            The links of the current topic.
	 * 
	 */
	public void setLinks(List<Link> aLinks) {
		topicLinks = aLinks;
	}

	/**
	 * Obtains the links of the current topic.
	 * 
	 * @return The links of the current topic.
	 * 
	 */
	public List<Link> getLinks() {
		return topicLinks;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getTitleTags() {
		// Never returns null: unset tags read as an empty string, so callers can concatenate
		// without a null check.
		return titleTags != null ? titleTags : "";
	}

	public void setTitleTags(String name) {
		this.titleTags = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			return true;
		}
		if (!(obj instanceof Topic)) {
			return false;
		}

		Topic aObj = (Topic) obj;
		return ObjectUtils.isEqual(topicId, aObj.topicId)
				&& ObjectUtils.isEqual(name, aObj.name)
				&& ObjectUtils.isEqual(description, aObj.description)
				&& ObjectUtils.isEqual(imageUrl, aObj.imageUrl)
				&& ObjectUtils.isEqual(topicLinks, aObj.topicLinks)
				&& ObjectUtils.isEqual(subjectId, aObj.subjectId);
	}

	@Override
	public int hashCode() {
		int result = topicId;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
		result = 31 * result + (topicLinks != null ? topicLinks.hashCode() : 0);
		result = 31 * result + subjectId;
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Topic [");
		sb.append(" topicId='").append(topicId).append("'");
		sb.append(" name='").append(name).append("'");
		sb.append(" description='").append(description).append("'");
		sb.append(" imageUrl='").append(imageUrl).append("'");
		sb.append(" topicLinks='").append(topicLinks).append("'");
		sb.append(" subjectId='").append(subjectId).append("'");
		sb.append("' ]");
		return sb.toString();
	}

	/**
	 * Sort the list by name.
	 * 
	 * @param listTopics
	 *            List to be sorted.
	 */
	public static void sortByName(List<Topic> listTopics) {
		// Sorts the given list in place, ignoring case. Every topic must have a non-null name, or
		// the comparison throws NullPointerException.
		Collections.sort(listTopics, new Comparator<Topic>() {

			@Override
			public int compare(Topic object1, Topic object2) {
				return object1.getName().compareToIgnoreCase(object2.getName());
			}

		});
	}

}

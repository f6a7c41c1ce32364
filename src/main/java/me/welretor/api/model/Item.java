/*
 * Holds one catalogue entry in a topic: its name, description, image, booth, rating summary,
 * links, timings, attributes and per-user flags. The helper predicates and rating getters turn a
 * missing collection or a missing rating into false or zero, so callers need not check for null.
 * equals compares a chosen subset of the fields. The nested ItemTimingsComparator orders items by
 * their first timing and puts items with no timings last.
 */
package me.welretor.api.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Item implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Only setUpdatedUTC sets this; neither equals nor toString reads it.
     */
    private Date updatedUTC;
    private int itemId;
    private long topicId;
    private int displayOrder;
    private String topicName;
    private String name;
    private String description;
    private String boothIdentifier;
    private String imageUrl;
    private boolean currentUserFavorite;
    private boolean hasRequestedInformation;
    private boolean canMessage;
    private boolean canRequestInformation;
    private boolean isDisabled;
    /**
     * May be null; the two rating getters below check it before use.
     */
    private AverageRating averageRating;
    private List<Link> itemLinks;
    /**
     * ItemTimingsComparator reads only the first entry of this list.
     */
    private List<ItemTiming> itemTimings;
    private List<Attribute> attributes;

    public void setItemId(int itemId)
    {
        this.itemId = itemId;
    }

    public int getItemId()
    {
        return itemId;
    }

    public void setTopicId(long topicId)
    {
        this.topicId = topicId;
    }

    public long getTopicId()
    {
        return topicId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setAverageRating(AverageRating averageRating)
    {
        this.averageRating = averageRating;
    }

    public AverageRating getAverageRating()
    {
        return averageRating;
    }

    /**
     * Returns 0.0 when no rating summary is attached, so an unrated item reads as zero.
     */
    public float getAverageRatingRate()
    {
        return (averageRating == null) ? 0.0f : averageRating.getAverageRatingRate();
    }

    /**
     * Follows the same null rule as the rate: zero comments when there is no rating summary.
     */
    public int getAverageRatingComments()
    {
        return (averageRating == null) ? 0 : averageRating.getAverageRatingComments();
    }

    public List<Link> getItemLinks()
    {
        return itemLinks;
    }

    public void setItemLinks(List<Link> itemLinks)
    {
        this.itemLinks = itemLinks;
    }

    public void setItemTimings(List<ItemTiming> itemTimings)
    {
        this.itemTimings = itemTimings;
    }

    public List<ItemTiming> getItemTimings()
    {
        return itemTimings;
    }

    /**
     * False for both a null list and an empty one.
     */
    public boolean hasItemTimings()
    {
        return (itemTimings != null && itemTimings.size() > 0);
    }

    /**
     * Only null counts as missing here, so an empty description still returns true, unlike
     * hasBoothIdentifier.
     */
    public boolean hasDescription()
    {
        return description != null;
    }

    /**
     * StringUtils.isEmpty treats both null and the empty string as empty, so either one gives
     * false.
     */
    public boolean hasBoothIdentifier()
    {
        return !(StringUtils.isEmpty(boothIdentifier));
    }

    public String getBoothIdentifier()
    {
        return boothIdentifier;
    }

    public void setBoothIdentifier(String boothIdentifier)
    {
        this.boothIdentifier = boothIdentifier;
    }

    public void setAttributes(List<Attribute> attributes)
    {
        this.attributes = attributes;
    }

    public List<Attribute> getAttributes()
    {
        return attributes;
    }

    public boolean hasAttributes()
    {
        return (attributes != null && attributes.size() > 0);
    }

    /**
     * Items are equal when id, topic, name, description, image, rating, attributes, links, timings
     * and the favourite flag all match; displayOrder, topicName, boothIdentifier, updatedUTC,
     * isDisabled and the messaging and information flags are not compared.
     */
    @Override
    public boolean equals(Object object)
    {
        boolean equals = false;

        if (this == object)
        {
            equals = true;
        }
        else if (object instanceof Item)
        {
            Item item = (Item) object;

            if (ObjectUtils.isEqual(this.itemId, item.itemId)
                    && ObjectUtils.isEqual(this.itemId, item.itemId)
                    && ObjectUtils.isEqual(this.topicId, item.topicId)
                    && ObjectUtils.isEqual(this.name, item.name)
                    && ObjectUtils.isEqual(this.description, item.description)
                    && ObjectUtils.isEqual(this.imageUrl, item.imageUrl)
                    && ObjectUtils.isEqual(this.averageRating, item.averageRating)
                    && ObjectUtils.isEqual(this.attributes, item.attributes)
                    && ObjectUtils.isEqual(this.itemLinks, item.itemLinks)
                    && ObjectUtils.isEqual(this.itemTimings, item.itemTimings)
                    && ObjectUtils.isEqual(this.currentUserFavorite, item.currentUserFavorite))
            {
                equals = true;
            }
        }

        return equals;
    }

    @Override
    public String toString()
    {
        // The description shows only as true or false for whether it exists, not as its text.
        StringBuilder sb = new StringBuilder();
        // Appending the Class object prints the word class followed by the full class name.
        sb.append(getClass()).append(" [");
        sb.append(" itemId='").append(itemId).append("'");
        sb.append(" topicId='").append(topicId).append("'");
        sb.append(" name='").append(name).append("'");
        sb.append(" description='").append(description != null).append("'");
        sb.append(" imageUrl='").append(imageUrl).append("'");
        sb.append(" averageRating='").append(averageRating).append("'");
        sb.append(" itemLinks='").append(itemLinks).append("'");
        sb.append(" attributes='").append(attributes).append("'");
        sb.append(" itemTimings='").append(itemTimings).append("'");
        sb.append(" boothIdentifier='").append(boothIdentifier).append("'");
        sb.append(" currentUserFavorite='").append(currentUserFavorite).append("'");
        sb.append("]");
        return sb.toString();
    }

    public boolean isCurrentUserFavorite()
    {
        return currentUserFavorite;
    }

    public void setCurrentUserFavorite(boolean currentUserFavorite)
    {
        this.currentUserFavorite = currentUserFavorite;
    }

    public int getDisplayOrder()
    {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    public String getTopicName()
    {
        return topicName;
    }

    public void setTopicName(String topicName)
    {
        this.topicName = topicName;
    }

    public boolean isCanMessage()
    {
        return canMessage;
    }

    public void setCanMessage(boolean canMessage)
    {
        this.canMessage = canMessage;
    }

    public boolean isCanRequestInformation()
    {
        return canRequestInformation;
    }

    public void setCanRequestInformation(boolean canRequestInformation)
    {
        this.canRequestInformation = canRequestInformation;
    }

    public boolean isHasRequestedInformation()
    {
        return hasRequestedInformation;
    }

    public void setHasRequestedInformation(boolean hasRequestedInformation)
    {
        this.hasRequestedInformation = hasRequestedInformation;
    }

    public Date getUpdatedUTC()
    {
        return updatedUTC;
    }

    public void setUpdatedUTC(Date updatedUTC)
    {
        this.updatedUTC = updatedUTC;
    }
    
    public boolean isDisabled()
    {
        return isDisabled;
    }

    public void setDisabled(boolean isDisabled)
    {
        this.isDisabled = isDisabled;
    }

    /** 
     * Defines a comparator to use for comparing items
     * by its timings.  Timings should be sorted:
     * A) first by earliest start time, and then
     * B) if two items have the same start time and
     * they have an end time, then sort by which one
     * ends sooner
     */
    public static class ItemTimingsComparator implements Comparator<Item> { 
        /**
         * Both items must be non-null, and any first timing must have a start time, because these
         * are dereferenced without checks. Sorting uses only the sign of the result; the extreme
         * values below simply mean first or last.
         */
        public int compare(Item object1, Item object2) {
            int compValue = 0;
            List<ItemTiming> listTimings1 = object1.getItemTimings();
            List<ItemTiming> listTimings2 = object2.getItemTimings();
            // If both do not have timings, then keep the order
            // the same
            if ((listTimings1 == null || listTimings1.size() == 0) && 
                (listTimings2 == null || listTimings2.size() == 0)) {
                compValue = 0;
            }
            // If one has timings and the other doesn't, then the one
            // with timings should be first
            else if (listTimings1 != null && listTimings1.size() != 0) {
                if (null == listTimings2 || listTimings2.size() == 0) {
                    // Item 1 has timings and item 2 has none, so item 1 sorts first.
                    compValue = -Integer.MAX_VALUE;
                } else {
                    // Both items have timings, so compare the first
                    // one in each list
                    ItemTiming itemTiming1 = listTimings1.get(0);
                    ItemTiming itemTiming2 = listTimings2.get(0);
                    // Only the first timing of each list is compared, so each list's own order
                    // decides which timing stands for the item. Example: starts at 9:00 and 10:00
                    // give a negative value, so the 9:00 item sorts first; equal starts go on to
                    // the end-time rule.
                    compValue = itemTiming1.getStartTime().compareTo(itemTiming2.getStartTime());
                    if (0 == compValue) {
                        // Start times tie, so the one that ends sooner sorts first.
                        // A timing without an end time sorts after one that has an end time.
                        // getEndTime parses its string on each call, so each end is read once.
                        Date end1 = itemTiming1.getEndTime();
                        Date end2 = itemTiming2.getEndTime();
                        // Example: both items start at 9:00, one ends at 9:30 and the other at
                        // 10:00, so the 9:30 item sorts first; if neither has an end time, the
                        // value stays 0 and the two compare equal.
                        if (end1 != null && end2 != null) {
                            compValue = end1.compareTo(end2);
                        } else if (end1 != null) {
                            compValue = -1;
                        } else if (end2 != null) {
                            compValue = 1;
                        }
                    }
                }
                
            }
            // Otherwise, the object1 doesn't have timings
            // but object2 does, so have object1 be later than object2
            else {
                // Item 1 has no timings but item 2 does, so item 1 sorts after it; together with
                // the case above, this puts every item without timings after all timed items.
                compValue = Integer.MAX_VALUE;
            }
            return compValue;
        }
    }

}

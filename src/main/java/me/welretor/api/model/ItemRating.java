/*
 * Holds one user's rating of an item along with its comments. It can be rebuilt from a joined
 * database row that carries the rating, a partial Item and a partial User side by side.
 */
package me.welretor.api.model;

import android.database.Cursor;

import java.util.Date;

public class ItemRating
{
	private int ratingId;
	private int itemId;
	private int rating;
	private boolean isDisabled;
    private String comments;
	private Date created;
	private User user;
	private Item item;
	
	public ItemRating(){}
	
	/**
	 * Reads fixed column indexes, so the query behind the cursor must keep this exact column
	 * order; indexes 0, 2, 12 and 30 are not read, and created stays null. Each flag column
	 * becomes true for any non-zero value.
	 */
	public ItemRating(Cursor cursor)
	{
	    ratingId = cursor.getInt(6);
	    itemId = cursor.getInt(4);
	    rating = cursor.getInt(5);
	    isDisabled = cursor.getInt(3) != 0;
	    comments = cursor.getString(1);
	    
	    // Create a new item and hydrate it with the
	    // available data
	    item = new Item();
	    // The built Item gets only its topic, image, name and description; its itemId stays 0,
	    // because the id is kept in this rating's itemId field.
	    item.setTopicId(cursor.getInt(8));
	    item.setImageUrl(cursor.getString(9));
	    item.setName(cursor.getString(10));
	    item.setDescription(cursor.getString(11));
	    
	    // Create a new user and hydrate it with the
	    // available data
	    user = new User();
	    // The user is filled from column 7 and columns 13 to 32, except 30; any other User fields
	    // keep whatever a new User holds.
	    user.setUserId(cursor.getInt(7));
	    user.setBio(cursor.getString(28));
	    user.setCity(cursor.getString(22));
	    user.setCompany(cursor.getString(20));
	    user.setDisabled(cursor.getInt(15) != 0);
	    user.setEmailAddress(cursor.getString(17));
	    user.setFacebookUserId(cursor.getString(23));
	    user.setLinkedInId(cursor.getString(32));
	    user.setFirstName(cursor.getString(13));
	    user.setImageUrl(cursor.getString(16));
	    user.setLastName(cursor.getString(14));
	    user.setOAuthConnectedToFacebook(cursor.getInt(25) != 0);
        user.setOAuthConnectedToLinkedIn(cursor.getInt(26) != 0);
        user.setOAuthConnectedToTwitter(cursor.getInt(27) != 0);
        user.setPhone(cursor.getString(21));
        user.setRank(cursor.getString(31));
        user.setRegistrationId(cursor.getString(29));
        user.setTitle(cursor.getString(19));
        user.setTwitterUserName(cursor.getString(24));
        user.setWantsMessage(cursor.getInt(18) != 0 ? true : false);
	}
	
	public void setRatingId(int ratingId) 
	{
		this.ratingId = ratingId;
	}
	
	public int getRatingId()
	{
		return ratingId;
	}
	
	public void setItemId(int itemId) 
	{
		this.itemId = itemId;
	}
	
	public int getItemId() 
	{
		return itemId;
	}
	
	public void setRating(int rating) 
	{
		this.rating = rating;
	}
	
	public int getRating() 
	{
		return rating;
	}
	
	public User getUser() 
	{
		return user;
	}
	
	public void setUser(User user) 
	{
		this.user = user;
	}

	public Date getCreated()
	{
		return created;
	}

	public void setCreated(Date created)
	{
		this.created = created;
	}

	public boolean isDisabled()
	{
		return isDisabled;
	}

	public void setDisabled(boolean isDisabled)
	{
		this.isDisabled = isDisabled;
	}

	public String getComments()
	{
		return comments;
	}

	public void setComments(String comments)
	{
		this.comments = comments;
	}

	public Item getItem()
	{
		return item;
	}

	public void setItem(Item item)
	{
		this.item = item;
	}
}

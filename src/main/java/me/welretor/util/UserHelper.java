/*
 * Builds display names for a user from first name, last name and user name. There are two forms: a
 * full name, and a short view name capped at twelve characters plus "..".
 */
package me.welretor.util;

import me.welretor.api.model.User;

public class UserHelper
{

    /**
     * Creates a formatted user's full name from a User object
     */
    public static String createUserFullName(User user)
    {
        return createUserFullName(user.getFirstName(), user.getLastName(), user.getUserName());
    }

    /**
     * Checks only for null, so empty strings are kept: first and last are joined with a space,
     * otherwise whichever one is present is used, and the user name is the last fallback.
     */
    public static String createUserFullName(String firstName, String lastName, String userName)
    {
        String fullName = null;

        if (firstName != null)
        {
            fullName = firstName;
            if (lastName != null)
            {
                fullName = fullName + " " + lastName;
            }
        }
        else if (lastName != null)
        {
            fullName = lastName;
        }
        else
        {
            fullName = userName;
        }

        return fullName;
    }

    public static String createUserViewName(String firstName, String lastName, String userName)
    {
        String userFullName;


        // Here an empty string counts the same as a missing name.
        if(firstName == null || firstName.length() == 0)
        {
            if(lastName == null || lastName.length() == 0)
            {
                userFullName = userName;
            }
            else
            {
                userFullName = lastName;
            }
        }
        else if(lastName != null && lastName.length() > 0)
        {
            // We have first name and last name
            userFullName = firstName + " " + lastName.substring(0, 1) + ".";
        }
        else
        {
            // We only have first name
            userFullName = firstName;
        }

        // limit text to 12 chars plus ".."
        if(userFullName.length() > 12)
        {
            // For example, "Christopher M." has 14 characters and becomes "Christopher ..".
            userFullName = userFullName.substring(0, 12) + "..";
        }

        return userFullName;
    }
}

/*
 * Declares an empty interface; implementing it requires no methods.
 */
package me.welretor.api.services;

public interface IItemRatingsCommentService {

}

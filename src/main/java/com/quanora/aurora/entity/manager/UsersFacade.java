package com.quanora.aurora.entity.manager;

import com.quanora.aurora.entity.Users;

/**
 * Reads users.
 */
public class UsersFacade extends AbstractFacade<Users> {

	public UsersFacade() {
		super(Users.class);
	}

	/**
	 * @param id the user id
	 * @return the user
	 * @throws javax.persistence.NoResultException when there is no such user
	 */
	public Users findById(Integer id) {
		return find(id);
	}
}

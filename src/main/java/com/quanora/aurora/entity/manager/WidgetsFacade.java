package com.quanora.aurora.entity.manager;

import java.util.List;

import com.quanora.aurora.entity.Widgets;

/**
 * Reads the boxes of a user's "My Summary" page.
 */
public class WidgetsFacade extends AbstractFacade<Widgets> {

	public WidgetsFacade() {
		super(Widgets.class);
	}

	/**
	 * @param userId the user id
	 * @return the user's widgets, in id order
	 */
	public List<Widgets> findByUser(int userId) {
		return list(w -> is(w, "userId.id", userId), by("id"), 0,
				"select w from Widgets w where w.userId.id = ?1 order by w.id", userId);
	}
}

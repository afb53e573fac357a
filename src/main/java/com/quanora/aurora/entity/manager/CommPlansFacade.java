package com.quanora.aurora.entity.manager;

import java.util.List;

import com.quanora.aurora.entity.CommPlans;

/**
 * Reads the communication plans.
 */
public class CommPlansFacade extends AbstractFacade<CommPlans> {

	public CommPlansFacade() {
		super(CommPlans.class);
	}

	/**
	 * @return every plan, by plan number
	 */
	public List<CommPlans> findAll() {
		return list(p -> true, by("planNum"), 0, "select p from CommPlans p order by p.planNum, p.id");
	}

	/**
	 * @param planNum the plan number
	 * @return the plan
	 * @throws javax.persistence.NoResultException when there is none
	 */
	public CommPlans findByPlanNum(String planNum) {
		return first(p -> is(p, "planNum", planNum), by("id"),
				"select p from CommPlans p where p.planNum = ?1 order by p.id", planNum);
	}
}

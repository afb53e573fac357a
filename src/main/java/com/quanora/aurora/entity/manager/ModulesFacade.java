package com.quanora.aurora.entity.manager;

import java.util.List;

import com.quanora.aurora.entity.Modules;

/**
 * Reads the module models.
 */
public class ModulesFacade extends AbstractFacade<Modules> {

	public ModulesFacade() {
		super(Modules.class);
	}

	/**
	 * @param moduleTypeId the module type, e.g. {@code ModuleType.Communications.getId()}
	 * @return the modules of that type, by id
	 */
	public List<Modules> findByTypeId(int moduleTypeId) {
		return list(m -> is(m, "moduleTypes.id", moduleTypeId), by("id"), 0,
				"select m from Modules m where m.moduleTypes.id = ?1 order by m.id", moduleTypeId);
	}
}

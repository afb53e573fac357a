package com.quanora.aurora.entity.manager;

/**
 * Hands out facades by type. They are the same classes the code creates with {@code new}, so in
 * the local app they answer from the JSON entity manager as well.
 */
public class FacadeFactory {

	/** The facades the factory makes. */
	public enum Types {
		Users,
		Configurations,
		FirmwareVersions
	}

	private static final FacadeFactory INSTANCE = new FacadeFactory();

	private FacadeFactory() {
	}

	/**
	 * @return the factory
	 */
	public static FacadeFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @param type the facade wanted
	 * @return a new facade of that type; the caller casts it
	 */
	public AbstractFacade<?> createFacade(Types type) {
		switch (type) {
		case Users:
			return new UsersFacade();
		case Configurations:
			return new ConfigurationsFacade();
		case FirmwareVersions:
			return new FirmwareVersionsFacade();
		default:
			throw new IllegalArgumentException("No facade for " + type);
		}
	}
}

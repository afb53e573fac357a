/*
 * Runs a dialog that offloads logged data from a device into a file the user picks. On creation
 * the bean reads the device's memory model to choose the default scope and to decide whether
 * offloading only the latest data can be offered. start() runs a DataOffloadTask on a new thread,
 * which writes to a temporary path or records a failure key; request threads read both to report
 * progress and errors. Setting the pathname moves the finished temporary file to the chosen path,
 * after which notifySuccess reports the result.
 */
package com.quanora.hobolocal.devices;

import com.quanora.devicecomm.device.DeviceState;
import com.quanora.devicecomm.device.MemoryModel;
import com.quanora.devicecomm.entity.DeviceEntityManager;
import com.quanora.devicecomm.task.DataOffloadTask;
import com.quanora.hobolink.devices.DeviceDetailsBaseBean;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

import org.apache.log4j.Logger;

@ManagedBean(name = "offloadBean")
@ViewScoped
public class OffloadBean implements Serializable {
	private static Logger log = Logger.getLogger(OffloadBean.class);

	public enum MemoryScope {
	    LATEST(1),
	    ALL(2);

	    public int value;

	    private MemoryScope(int value) {
	        this.value = value;
	    }

	    /**
	     * Returns null when no constant carries the given number, and setMemoryScopeInt stores
	     * that null unchanged.
	     */
	    static MemoryScope find(int value) {
	        for (MemoryScope scope : MemoryScope.values()) {
	            if (scope.value == value) {
	                return scope;
	            }
	        }
	        return null;
	    }
	}

	private MemoryScope memoryScope;
	private boolean memoryScopeSelectable;
	private DataOffloadTask task;
	/**
	 * Volatile because the background thread writes it when the offload finishes, while request
	 * threads read and clear it in setPathname.
	 */
	private volatile Path tmppath;
	private String savedpath;
	private String terminationReason;
	private List<FacesMessage> facesMessages = new ArrayList<FacesMessage>();

	
	/**
	 * Needs a current FacesContext and a resolvable deviceDetails bean, since data2Form looks both
	 * up.
	 */
	public OffloadBean() {
		data2Form();
	}
	
	// Init the form controls from the back-end
    public void data2Form() {
		FacesContext ctx = FacesContext.getCurrentInstance();
		DeviceDetailsBaseBean deviceDetailsBean
					= ctx.getApplication().evaluateExpressionGet(ctx, "#{deviceDetails}",
													DeviceDetailsBaseBean.class);

       log.debug("Starting data2Form");
        try {
    		// grab the device entity manager
    		DeviceEntityManager entityMgr = deviceDetailsBean.getDeviceContext().getEntityManager();

        	// default to all
        	memoryScope = MemoryScope.ALL;
        	memoryScopeSelectable = false;

        	Object deviceObj = entityMgr.getAccessory(DeviceEntityManager.Entities.DEVICE);
        	if (deviceObj != null) {
        		MemoryModel mm = ((DeviceState) deviceObj).getMemoryModel();
            	// Latest-only is offered only when the memory model is initialized, has never
            	// wrapped, and its next write address differs from the first write address;
            	// otherwise the scope stays ALL and cannot be changed.
            	if (mm != null && mm.isInitialized() && mm.getWrapCount()==0 
            			&& mm.getNextWriteAddress()!=mm.getFirstWriteAddress()) {
	        		memoryScope = MemoryScope.LATEST;
	        		memoryScopeSelectable = true;
            	}
        	}
	    }
	    catch (Exception e) {
	        log.error("Exception loading form", e);
	        addErrorMessage(getBundleText("configMsgs", "cant.retrieve.config"));
	    }
    }

	/**
	 * Start the offload task in a background thread
	 */
    public void start() {
		FacesContext ctx = FacesContext.getCurrentInstance();
		DeviceDetailsBaseBean deviceDetailsBean
					= ctx.getApplication().evaluateExpressionGet(ctx, "#{deviceDetails}",
													DeviceDetailsBaseBean.class);

    	log.info("Starting offload...");
    	// Kept in a field so that cancelTask, the progress getter and the cancel label can reach
    	// it; each call to start replaces it.
    	task = new DataOffloadTask(deviceDetailsBean.getDeviceContext(), 512);

    	class TaskRunner implements Runnable {
    	    private final DataOffloadTask task;
    	    TaskRunner(DataOffloadTask task) {
    	        this.task = task;
    	    }
    	    public void run() {
		    	try {
					// memoryScope is read on the background thread when it runs, so the value in
					// effect then is the one used, not the value when start was called.
					if (memoryScope == MemoryScope.ALL) {
						tmppath = task.offloadAll();
					} else {
						tmppath = task.offloadLatest();
					}
		    	}
		    	catch (Exception e) {
		            // The failure key is set through the synchronized setter so that request
		            // threads see it; getCompletionPct then reports 100 and handleComplete shows
		            // the message.
		            log.error("Unable to offload device data", e);
		    		// kick off termination flow
		            setTerminationReason("cant.offload.data");
		    	}
    	    }
    	}
    	// launch the task in a background thread
    	Thread t = new Thread( new TaskRunner(task));
    	// start returns at once; tmppath stays null until the task returns a path.
    	t.start();
    }
    
    /**
     *  Called when the complete event is received
     */
    public void handleComplete() {
        log.info("Got handleComplete event");

        // display any errors we have
        String reason = getTerminationReason();
        // The stored reason is a key looked up in the deviceMsgs bundle, not display text.
        if ((reason != null) && ! reason.isEmpty()) {
        	addErrorMessage(getBundleText("deviceMsgs",getTerminationReason()));
        }
    }
    
    // Stop the offload task
    public void cancelTask() {
        if (task != null) {
            log.info("Canceling offload task");
            task.cancelOffload();
        }
    }

    public String getCancelActionText() {
    	// Before start the label reads "cancel"; once a task exists it reads "done".
    	return getBundleText("configMsgs",(task != null) ? "done":"cancel");
    }

    // Progress of the offload, in percent
    public int getCompletionPct() {
    	// override if error
    	String reason = getTerminationReason();
        if ((reason != null) && ! reason.isEmpty()) return 100;

    	long pct = 0;
    	if (task != null) {
	    	// Integer division, then plus one: 0 of 1000 gives 1, 500 of 1000 gives 51, 990 of
	    	// 1000 gives 100 which is lowered to 99, and 1000 of 1000 gives 101 which is lowered
	    	// to 100.
	    	pct = task.getTalliedSize() * 100 / task.getRequestedSize() + 1;
	    	// don't show 100% until truly complete
	    	if (pct >= 100) pct = pct - 1;
    	}
		log.debug("getCompletionPct() called, with pct " + pct);
    	return ((int)pct);
    }

    public void setCompletionPct(int x) {
    	// A setter exists for the property binding, but any write throws.
    	throw new UnsupportedOperationException();
    }

    public MemoryScope getMemoryScope() {
        return this.memoryScope;
    }

    public int getMemoryScopeInt() {
        return this.memoryScope.value;
    }
    
    public void setMemoryScope(MemoryScope scope) {
        this.memoryScope = scope;
    }

    public void setMemoryScopeInt(int scopeInt) {
        this.memoryScope = MemoryScope.find(scopeInt);
    }

    public boolean isMemoryScopeSelectable() {
    	return this.memoryScopeSelectable;
    }

    public String getMemoryScopeSelectableText() {
    	return String.valueOf(this.memoryScopeSelectable);
    }
    
    /*
     *  Get and set the path of the offloaded file.
     *  The offload is first written to a temporary file, which is
     *  renamed to the selected path once the path is set.
     */
    public String getPathname() {
        return savedpath;
    }

    public void setPathname(String name) {
        this.savedpath = name;
		// The file is moved only after the offload has produced a path and a non-empty name is
		// given; otherwise only the name is stored.
		if ((tmppath != null) && (savedpath != null) && !savedpath.isEmpty()) {
	    	Path target;
			try {
				// REPLACE_EXISTING overwrites a file already at the target path.
				target = Files.move(tmppath, Paths.get(savedpath), StandardCopyOption.REPLACE_EXISTING);
		        // Clearing the path stops a later call from trying to move the same file again.
		        tmppath = null;
		    	log.info("Created offload file: " + target);
			}
			catch (IOException e) {
                log.error("Unable to rename offload file", e);
                // the temporary file is left in place, and no success is notified
                savedpath = null;
                addErrorMessage(getBundleText("deviceMsgs", "cant.offload.data"));
			}
		}
    }

    public void notifySuccess() {
		// Relies on setPathname clearing savedpath when the move fails, so no success message
		// follows a failed move.
		if ((savedpath != null) && !savedpath.isEmpty()) {
	    	addInfoMessage(getBundleText("deviceMsgs", "offload.success"));
		}
    }

	/**
	 * @return the terminationReason
	 */
	public synchronized String getTerminationReason() {
		return terminationReason;
	}

	/**
	 * @param terminationReason the terminationReason to set
	 */
	public synchronized void setTerminationReason(final String terminationReason) {
		this.terminationReason = terminationReason;
	}

	/**
	 * @return the facesMessages
	 */
	public List<FacesMessage> getFacesMessages() {
		return facesMessages;
	}

	/**
	 * @param facesMessages the facesMessages to set
	 */
	public void setFacesMessages(List<FacesMessage> facesMessages) {
		this.facesMessages = facesMessages;
	}

    // helper routine for adding an error message to display
    private void addErrorMessage(String msg) {
    	FacesContext context = FacesContext.getCurrentInstance();
    	// Each message goes to the FacesContext under the client id DlgOffload and is also kept in
    	// facesMessages.
    	context.addMessage("DlgOffload", new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, ""));
        getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, ""));
    }

    // helper routine for adding an info message to display
    private void addInfoMessage(String msg) {
    	FacesContext ctx = FacesContext.getCurrentInstance();
    	ctx.addMessage("DlgOffload", new FacesMessage(FacesMessage.SEVERITY_INFO, msg, ""));
    	getFacesMessages().add(new FacesMessage(FacesMessage.SEVERITY_INFO, msg, ""));
    }

    // helper routine for fetching a message from a bundle
    private String getBundleText(String bundle, String key) {
    	FacesContext ctx = FacesContext.getCurrentInstance();
    	ResourceBundle b = ctx.getApplication().getResourceBundle(ctx, bundle);
    	// ResourceBundle.getString throws MissingResourceException when the key is absent, so
    	// every key used in this bean must exist in its bundle.
    	return b.getString(key);
    }
}

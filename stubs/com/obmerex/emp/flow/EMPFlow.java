/*
 * Stands in for an outside business framework (the EMP platform the workflow engine calls through
 * EMPIF), which can't be had. Only the members the engine calls, plus what a caller needs to set
 * them up, doing the plain work those calls expect.
 */
package com.obmerex.emp.flow;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;

import java.util.HashMap;
import java.util.Map;

/**
 * A business flow: its own context and the operations it runs, by operation id.
 */
public class EMPFlow {
	private String id;

	private Context context;

	private Map<String, Operation> operations = new HashMap<String, Operation>();

	public EMPFlow(String id, Context context) {
		this.id = id;
		this.context = context;
	}

	public String getId() {
		return id;
	}

	public Context getContext() {
		return context;
	}

	public void addOperation(String opId, Operation operation) {
		operations.put(opId, operation);
	}

	/** Runs operation opId on the given context and returns its result. */
	public String execute(Context ctx, String opId) throws Exception {
		Operation op = operations.get(opId);
		if (op == null) {
			throw new EMPException("Operation [" + opId + "] not found in flow [" + id + "]");
		}
		return op.execute(ctx);
	}
}

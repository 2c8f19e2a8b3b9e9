/*
 * Swing helper that makes dialogs document-modal and runs functions from scripts through
 * javax.script. The script path creates a new ScriptEngineManager on every call, prints the names
 * of each available engine factory, evaluates the whole script and then calls one named function
 * with the given arguments, returning its result.
 */
package com.ixnodor.transform.swing.jre16;

import com.ixnodor.transform.swing.IUIUtils;

import java.awt.Dialog;
import java.util.List;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

public class UIUtilsJRE16 implements IUIUtils {
	public void setDocumentModel(Dialog dialog) {
		dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
	}

	public Object invokeScript(ClassLoader cl, String script, String methodName, Object[] objs) throws Exception {
		// Uses the "JavaScript" engine name by default.
		return invokeScript(cl, "JavaScript", script, methodName, objs);		
	}

	public Object invokeScript(ClassLoader cl, String scriptType, String script, String methodName, Object[] objs) throws Exception {
		// The given class loader is not used; engines are looked up through this class's loader
		ScriptEngineManager sem = new ScriptEngineManager(UIUtilsJRE16.class.getClassLoader());
		// Prints the names of each registered engine factory to standard output on every
		// invocation.
		List factories = sem.getEngineFactories();
		for (int i=0; i<factories.size(); i++) {
			ScriptEngineFactory sfactory = (ScriptEngineFactory) factories.get(i);
			System.out.println("Name = " + sfactory.getNames());
		}
		
		// getEngineByName returns null when no engine matches scriptType.
		ScriptEngine engine = sem.getEngineByName(scriptType);
		// The script must be evaluated first so that the function it defines exists when
		// invokeFunction looks it up.
		engine.eval(script);
		Invocable inv = (Invocable) engine;
		return inv.invokeFunction(methodName, objs);
	}
	
	public static void main(String[] args) throws Exception {
		UIUtilsJRE16 invoker = new UIUtilsJRE16();
		// Runs an empty script under the "BSH" engine name and calls its run function with one
		// string argument.
		invoker.invokeScript(UIUtilsJRE16.class.getClassLoader(), "BSH", "", "run", new Object[]{"XXX"});
	}
}

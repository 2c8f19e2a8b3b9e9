/*
 * Contract for command-line programs started by ConsoleDesigner.run: init receives the designer,
 * then main receives the remaining arguments and returns the exit code.
 */
package com.ixnodor.transform.design.app;

public interface ConsoleApp {

	int main(String []args) throws Throwable;
	void init(DesignerComponent component);

}

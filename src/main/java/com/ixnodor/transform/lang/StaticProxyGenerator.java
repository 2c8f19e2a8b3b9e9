/*
 * Writes Java source files for a pooling proxy of one interface, plus a companion remote
 * interface. main loads the interface by name and derives the output directory, package and file
 * names from the requested proxy class name. It then calls generate and generateRemoteInterface.
 * generate emits one forwarding method per public interface method, and a static Method array
 * built from the same method array in the same order, so the index i written into each method body
 * selects the matching Method. Each forwarding method borrows an object from a pool keyed by that
 * Method, calls it, and returns it to the pool in a finally block.
 */
package com.ixnodor.transform.lang;

import com.ixnodor.transform.util.JavaPrettyPrinter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * Generates a static proxy for a given interface.
 */
public class StaticProxyGenerator {
	/**
	 * The interface being proxied; both generate and generateRemoteInterface read its name and
	 * methods.
	 */
	private Class interfaceClass;
	
	public StaticProxyGenerator(Class interfaceClass) {
		this.interfaceClass = interfaceClass;
	}
	
	private void generateRemoteInterface(String packageName, String className, String fileName) throws IOException {
		PrintWriter writer = new PrintWriter(new JavaPrettyPrinter(new FileWriter(fileName)));
		writer.println("package " + packageName + ";");
		String intrClassName = interfaceClass.getName();
		// The name comes from the last segment of the proxied interface, so com.a.Svc gives
		// SvcRemote, which extends both com.a.Svc and java.rmi.Remote.
		writer.println("public interface " + getRemoteInterfaceName(intrClassName) + " extends " + intrClassName + ", java.rmi.Remote {");
		writer.println("}");		
		writer.close();
	}
	
	void generate(String packageName, String className, String fileName) throws IOException {
		PrintWriter writer = new PrintWriter(new JavaPrettyPrinter(new FileWriter(fileName)));
		writer.println("package " + packageName + ";");
		writer.println("import com.ixnodor.transform.lang.*;");
		writer.println("import java.lang.reflect.*;");
		
		String intrClassName = interfaceClass.getName();
		// The generated class refers to the Remote interface by its simple name and only imports
		// two packages, so both files have to land in the same package, as main arranges.
		writer.println("public class " + className + " extends AbstractStaticProxy implements " 
			+ getRemoteInterfaceName(intrClassName) + " {");
			
		writer.println("public " + className + "() throws java.rmi.RemoteException {");
		writer.println("super();");
		writer.println("}");

		// Emits a helper that casts whatever the pool returns for a Method to the proxied
		// interface type.
		writer.println("private " + intrClassName + " getPooledObject(Method method) {");
		writer.println("return (" + intrClassName + ")super.getObjectFromPool(method);");
		writer.println("}");
		
		// getMethods also returns public methods inherited from superinterfaces; the second loop
		// walks this same array, so slot i of the generated methods array matches method i.
		Method[] declaredMethods = interfaceClass.getMethods();
		for(int i = 0; i < declaredMethods.length; i++) {
			Method declaredMethod = declaredMethods[i];
			Class returnType = declaredMethod.getReturnType();
			Class[] parameterTypes = declaredMethod.getParameterTypes();
			
			String returnTypeName = getJavaName(returnType);
			String methodName = declaredMethod.getName();
			writer.print("public " + returnTypeName + " " + methodName + "(");
			
			StringBuffer invocationParams = new StringBuffer();
			for(int j = 0; j < parameterTypes.length; j++) {
				Class parameterType = parameterTypes[j];
				String paramTypeName = getJavaName(parameterType);
				// Parameters are named by position only: p0, p1 and so on.
				String paramName = getParamName(parameterType, j);
				if (j > 0) {
					invocationParams.append(", ");
					writer.print(", ");
				}
				
				invocationParams.append(paramName);
				writer.print(paramTypeName);
				writer.print(" ");
				writer.print(paramName);
			}
			writer.print(")");
			
			Class[] exceptions = declaredMethod.getExceptionTypes();
			// The declared exceptions are copied to the generated signature, so callers see the
			// same throws clause as on the interface.
			for(int j = 0; j < exceptions.length; j++) {
				Class exception = exceptions[j];
				if (j == 0)
					writer.print(" throws ");
				else
					writer.print(", ");
				writer.print(exception.getName());
			}	
			writer.println(" {");
			
			writer.println(intrClassName + " actualObject = getPooledObject(methods[" + i + "]);");
			writer.println("try {");
			// void.class.getName() is "void"; for every other return type the delegated call's
			// result is returned.
			if (!returnType.getName().equals("void"))
				writer.print("return ");
			writer.println("actualObject." + methodName + "(" + invocationParams + ");");
			writer.println("}");
			writer.println("finally {");
			// Runs even when the delegated call throws, so the borrowed object always goes back to
			// the pool under the same Method key.
			writer.println("releaseObjectToPool(actualObject, methods[" + i + "]);");
			writer.println("}");
			writer.println("}");
		}

		writer.println("static Method[] methods;");
			
		writer.println("static {");
		writer.println("try {");
		writer.println("methods = new Method[] {");

		for(int i = 0; i < declaredMethods.length; i++) {
			Method declaredMethod = declaredMethods[i];
			// Each entry is looked up again on the class that declared it, with the same parameter
			// types. Any reflective failure while the generated class loads is rethrown as
			// IncompatibleClassChangeError.
			writer.print(declaredMethod.getDeclaringClass().getName() + ".class.getMethod(\"" 
				+ declaredMethod.getName() + "\", new Class[]{");
			Class[] parameterTypes = declaredMethod.getParameterTypes();
			for(int j = 0; j < parameterTypes.length; j++) {
				Class parameterType = parameterTypes[j];
				String paramTypeName = getJavaName(parameterType);
				if (j > 0)
					writer.print(", ");
				writer.print(paramTypeName);
				writer.print(".class");
			}	
			writer.println("}),");
		}
		writer.println("};");
		writer.println("}");
		writer.println("catch(Exception e) {");
		writer.println("throw new IncompatibleClassChangeError(e.getMessage());");
		writer.println("}");
		writer.println("}");
		
		writer.println("}");
		writer.close();
	}
	
	private String getRemoteInterfaceName(String intrClassName) {
		return getLastPart(intrClassName) + "Remote";
		
	}
	
	private String getParamName(Class parameterType, int index) {
		return "p" + Integer.toString(index);
	}
	
	private String getJavaName(Class returnType) {
		// For arrays, Class.getName gives a descriptor such as "[I", so the component type is
		// resolved recursively and "[]" is appended: int[][] becomes "int[][]".
		if (returnType.isArray())
			return getJavaName(returnType.getComponentType()) + "[]";
		return returnType.getName();
	}

	static String getLastPart(String qualifiedClassName) {
		// With "a.b.Svc" the result is "Svc"; with no dot, lastIndexOf returns -1 and the whole
		// string is returned.
		int lastIndex = qualifiedClassName.lastIndexOf('.');
		String className = qualifiedClassName.substring(lastIndex + 1);	
		return className;
	}

	public static void main(String[] args) throws IOException, ClassNotFoundException {
		// args[0] is a fully qualified interface name that must load from the classpath. args[1]
		// is the fully qualified proxy class name and must contain a dot, because the package is
		// taken as the text before the last dot.
		String interfaceName = args[0];
		String qualifiedClassName = args[1];
		
		Class intrClass = Class.forName(interfaceName);
		
		// With args[1] = x.y.SvcProxy this resolves to <cwd>/x/y/SvcProxy, whose parent <cwd>/x/y
		// receives both SvcProxy.java and SvcRemote.java.
		String fileName = new File(qualifiedClassName.replace('.','/')).getAbsolutePath();
		String outputDir = new File(fileName).getParent();
		
		int lastIndex = qualifiedClassName.lastIndexOf('.');
		String className = qualifiedClassName.substring(lastIndex + 1);
		
		String mainFileName = new File(outputDir, className + ".java").getAbsolutePath();
		String remoteFileName = new File(outputDir, getLastPart(interfaceName) + "Remote.java").getAbsolutePath();
		
		new File(outputDir).mkdirs();
		
		String packageName = qualifiedClassName.substring(0, lastIndex);
		StaticProxyGenerator staticProxyGenerator = new StaticProxyGenerator(intrClass);
		staticProxyGenerator.generate(packageName, className, mainFileName);
		staticProxyGenerator.generateRemoteInterface(packageName, className, remoteFileName);
	}
}

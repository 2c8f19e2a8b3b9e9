/*
 * Finds the symbols in an entity whose names match a short query, using camel-case abbreviations,
 * '*' wildcards and a trailing space to mark the end. The search runs in two passes over the same
 * elements. The stricter word-bounded pattern runs first; the looser generic pattern then skips
 * anything the first pass found. Each pass fills a set ordered by a case-insensitive comparator,
 * and the result lists first-pass hits before second-pass hits. SymbolMatcherOptions chooses which
 * element kinds are searched and whether referenced cartridges are included.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.function.IFunctionDef;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TopLevelEntityHelper {

	/**
	 * A null symbol gives an empty list and no search is run.
	 */
	public static List getMatchingSymbols(TopLevelEntityExt topLevelEntity, String symbol, SymbolMatcherOptions options) {
		if(symbol == null) 
		{
			return new ArrayList();
		} 
		else 
		{
			// Objects of different classes are ordered by class name, the rest by toString
			// ignoring case. Because a TreeSet treats compare == 0 as equal, two same-class
			// elements whose names differ only in case are kept once.
			Comparator comparator = new Comparator() {
				public int compare(Object o1, Object o2) {
					if(o1.getClass() == o2.getClass()) {
						return o1.toString().compareToIgnoreCase(o2.toString());
					} else {
						return o1.getClass().getName().compareToIgnoreCase(o2.getClass().getName());
					}
				}
			};
			Set firstList = new TreeSet(comparator);
			Set secondList = new TreeSet(comparator);
			TopLevelEntityHelper.restrictedPattern(topLevelEntity, symbol, options, new HashSet(), firstList);
			// The first-pass set is passed as the ignore set, so the second pass adds only new
			// symbols. Its contains check also goes through the comparator.
			TopLevelEntityHelper.genericPattern(topLevelEntity, symbol, options, firstList, secondList);
			
			ArrayList objects = new ArrayList(firstList);
			objects.addAll(secondList);
			return objects;
		}
		
	}
	
	private static void restrictedPattern(IServiceElementGroup topLevelEntity, String symbol, SymbolMatcherOptions options, Set ignoreSet, Set toRet) {
		try 
		{
			if(symbol == null) 
			{
				return;
			} 
			else 
			{	
				// Worked example: query "FoBa" becomes "Fo[^A-Z]*Ba[^A-Z]*" and is wrapped as
				// "\b(Fo[^A-Z]*Ba[^A-Z]*.*?)\b", which finds "FooBar". A '*' turns into ".*?"
				// before the camel-case expansion.
				symbol = symbol.replaceAll("\\*", ".*?");
				boolean end = false;
				// A trailing space asks for an exact end: the query is trimmed, which also drops
				// leading spaces, and the group closes with ")\b" instead of ".*?)\b".
				if(symbol.endsWith(" ")) 
				{
					end = true;
					symbol = symbol.trim();
				}
				String re = symbol.replaceAll("([A-Z][^A-Z]*)", "$1[^A-Z]*");
				re = new StringBuilder("\\b(").append(re).append((end)?")\\b":".*?)\\b").toString();
				
				// Query characters are not escaped, so a query such as "a(" gives an invalid
				// expression. The PatternSyntaxException is caught and that pass adds nothing.
				Pattern regex = Pattern.compile(re);
				applyPattern(topLevelEntity, options, ignoreSet, toRet, regex);
			}
		}  catch (PatternSyntaxException e) {
		}
	}
	
	private static void genericPattern(IServiceElementGroup topLevelEntity, String symbol, SymbolMatcherOptions options, Set ignoreSet, Set toRet) {
		try 
		{
			// symbol must be non-null here; getMatchingSymbols returns early on null before this
			// runs.
			String re = queryToGenericPattern(symbol);
			Pattern regex = Pattern.compile(re);
			applyPattern(topLevelEntity, options, ignoreSet, toRet, regex);
		}  catch (PatternSyntaxException e) {
		}
	}

	/**
	 * Matching uses find, so a pattern may hit anywhere in a name. An element already in ignoreSet
	 * is never added to toRet.
	 */
	private static void applyPattern(IServiceElementGroup topLevelEntity, SymbolMatcherOptions options, Set ignoreSet, Set toRet, Pattern regex) {
		if(options.isCartridge()) 
		{
			if(topLevelEntity instanceof ICartridge) {
				Matcher m = regex.matcher(topLevelEntity.getName());
				if(m.find()) {
					if(!ignoreSet.contains(topLevelEntity)) {
						toRet.add(topLevelEntity);
					}
				}
			}
			
			List groups = topLevelEntity.getServiceElementGroups();
			for(int i=0; i< groups.size(); ++i) 
			{
				IServiceElementGroup iServiceElementGroup = (IServiceElementGroup) groups.get(i);
				String name = iServiceElementGroup.getName();
				Matcher m = regex.matcher(name);
				if(m.find()) 
				{
					if(!ignoreSet.contains(iServiceElementGroup)) 
					{
						toRet.add(iServiceElementGroup);
					}
				} 
			}
		}
		
		// Three cases. Without the message option, the three message types are skipped and every
		// other type is tested. With messages but not mappings, only MAPPING is skipped. With
		// both, MESSAGE_FLOW is tested only if the flow option is on.
		if(options.isMessage() || options.isMapping() || options.isMessageFlow()) {
			List definedServiceElements = topLevelEntity.getDefinedServiceElements();
			for(int i=0; i< definedServiceElements.size(); ++i) 
			{
				IServiceElement iServiceElement = (IServiceElement)definedServiceElements.get(i);
				ServiceElementType serviceType = iServiceElement.getServiceType();
				if (!options.isMessage()) {
					if (serviceType != ServiceElementType.EXTERNAL_MESSAGE
							&& serviceType != ServiceElementType.BATCH_MESSAGE
							&& serviceType != ServiceElementType.INTERNAL_MESSAGE) {
						String serviceName = iServiceElement.getServiceName();
						Matcher m = regex.matcher(serviceName);
						if (m.find()) {
							if (!ignoreSet.contains(iServiceElement)) {
								toRet.add(iServiceElement);
							}
						}
					}
				} else if (!options.isMapping()) {
					if (serviceType != ServiceElementType.MAPPING) {
						String serviceName = iServiceElement.getServiceName();
						Matcher m = regex.matcher(serviceName);
						if (m.find()) {
							if (!ignoreSet.contains(iServiceElement)) {
								toRet.add(iServiceElement);
							}
						}
					}
				} else if (options.isMessageFlow() || serviceType != ServiceElementType.MESSAGE_FLOW) {
					String serviceName = iServiceElement.getServiceName();
					Matcher m = regex.matcher(serviceName);
					if (m.find()) {
						if (!ignoreSet.contains(iServiceElement)) {
							toRet.add(iServiceElement);
						}
					}
				}
			}
		}
		
		// Functions are tested by name when the function option is set, whatever the other options
		// are.
		if(options.isFunction()) {
			List functions = topLevelEntity.getDefinedFunctions();
			for(int i=0; i< functions.size(); ++i) 
			{
				IFunctionDef functionDef = (IFunctionDef) functions.get(i);
				String name = functionDef.getName();
				Matcher m = regex.matcher(name);
				if(m.find()) 
				{
					if(!ignoreSet.contains(functionDef)) 
					{
						toRet.add(functionDef);
					}
				}
			}
		}		

		// Each directly referenced cartridge is searched with the same options and sets. Its own
		// references are searched too while the option stays on.
		if(options.isIncludeReferences()) {
			if(topLevelEntity instanceof ICartridge) {
				ICartridge cartridge = (ICartridge) topLevelEntity;
				ICartridge[] directReferencedICartridges = cartridge.getDirectReferencedICartridges();
				
				for(int i=0; i< directReferencedICartridges.length;++i) 
				{
					IServiceElementGroup directReferencedICartridge = (IServiceElementGroup) directReferencedICartridges[i];
					applyPattern(directReferencedICartridge, options, ignoreSet, toRet, regex);
				}
			}
		}
	}
	
	private static boolean isMatch(String serviceName, String symbol, String options) {
		String s1 = serviceName.toLowerCase();
		String s2 = symbol.toLowerCase();
		return s1.startsWith(s2);
	}
	
	/**
	 * Builds the looser pattern. '*' becomes ".*" only before the first capital, and each later
	 * capital is preceded by ".*". Example: "a*B*c" gives "a.*Bc.*", because the second '*' comes
	 * after a capital and is dropped. A trailing space trims the query and omits the final ".*".
	 * Other characters are copied unescaped.
	 */
	public static String queryToGenericPattern(String query) {
		boolean end = false;
		if(query.endsWith(" ")) {
			end = true;
			query = query.trim();
		}
		StringBuffer sb = new StringBuffer();
		char[] chars = query.toCharArray();
		boolean incamel = false;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '*') {
				if(!incamel) {
					sb.append(".*");
				}
			} else if(Character.isUpperCase(chars[i])) {
				if(incamel) {
					sb.append(".*");
				}
				sb.append(chars[i]);
				incamel = true;
			} else {
				sb.append(chars[i]);
			}
		}
		if(!end) {
			sb.append(".*");
		}
		return sb.toString();
	}
	

}

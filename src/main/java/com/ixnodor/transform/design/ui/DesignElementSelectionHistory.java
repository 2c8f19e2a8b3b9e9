/*
 * Keeps a back/forward history of selected tree nodes, like a browser: currentIndex is -1 when the
 * history is empty and otherwise points at the current entry.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.DesignElementNodeSimple;
import com.ixnodor.transform.design.IDesignElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DesignElementSelectionHistory{

	List elements = new ArrayList();	
	int currentIndex = -1;
	
	void clear(){
		elements.clear();
		currentIndex = -1;
	}
	
	boolean canMoveBack(){
		if (currentIndex > 0)
			return true;
		return false;
	}
	
	boolean canMoveNext(){
		if (currentIndex < (elements.size() -1))
			return true;
		return false;
	}
	
	DesignElementNode back(){ 
		if (canMoveBack()){
			currentIndex --;
			return (DesignElementNode)elements.get(currentIndex);
		}
	
		return null;
	}
	
	DesignElementNode next(){ 		
		if (canMoveNext()){
			currentIndex ++;
			return (DesignElementNode)elements.get(currentIndex);
		}
		return null;
	}

	
	void designElementSelected(DesignElementNode elm){
		if (elm != null ){
			// Selecting the same node object that is already current is ignored, so it is not
			// recorded twice in a row.
			if (currentIndex >= 0 && currentIndex < elements.size() ){
				if (elements.get( currentIndex ) == elm)
					return;
			}
			
			// Selecting after moving back drops the forward entries: with [A,B,C] at index 0,
			// selecting D gives [A,D] at index 1.
			if (currentIndex >= 0 && currentIndex < (elements.size() -1) ){
				elements.subList(currentIndex +1, elements.size() ).clear();				
			}
			elements.add(elm);
			currentIndex = elements.size() -1; 
		
		}		
	}
	
	public void cleanRemovedEntries(IDesignElement root){
		//remove all elements that are not under the root 
		
		int removeCnt = 0;		
		Iterator itr = elements.iterator();
		int index =0;
		while (itr.hasNext()){
			DesignElementNode node = (DesignElementNode)itr.next();
			// Only removed entries before the current one shift the index: with [A,B,C,D] at index
			// 2, removing A and D lowers it by one, so it still points at C.
			if ( !(DesignElementNodeSimple.isAncestor(root, node)) ){ 
				itr.remove();				
				if (index < currentIndex){
					removeCnt ++;
				}
			}
			index ++;
		}
		currentIndex = currentIndex - removeCnt;
		//if the current index points outside the allowed area then move the index to end
		if (currentIndex >= elements.size()){
			currentIndex = elements.size() -1;
		}
	}

}

/*
 * Answers SEPA routing questions for a BIC from the shared provider's rows, matching only the
 * SCHEME field and the start, adherence and stop dates. The serviceLevel arguments are accepted
 * but never used for filtering. getSEPARoutingRecords keeps the rows for the BIC plus branch that
 * pass a predicate and falls back to bic plus "XXX" when none pass; the public methods then reduce
 * that list. isBICAdherentImpl first tries getSEPARoutingRecords_adherence, which reads a
 * separately created ResourceSEPARoutingProvider, and uses the shared lookup only when that yields
 * nothing.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.formula.DateFunctions;
import com.ixnodor.transform.runtime.swift.resource.ResourceSEPARoutingProvider;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.NotPredicate;
import com.ixnodor.transform.util.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SEPARoutingFunctionsV3 extends SEPARoutingFunctions {



  @SuppressWarnings("unchecked")
  @Override
  public boolean isSEPARoutingOperationalImpl(String bicWithBranch, String serviceLevel, String scheme) {
    
    // Any surviving row makes the BIC operational for the scheme, whatever serviceLevel holds.
    List records = getSEPARoutingRecords(bicWithBranch, new OperationalReadyPredicate(scheme, DateFunctions.today())); 
   
    return records.size() > 0;
  }

  @SuppressWarnings("unchecked")
  @Override
  public DataObjectSection getSEPARoutingOperationalRecordsImpl(String bicWithBranch, String serviceLevel, String scheme) {
    
    List records = getSEPARoutingRecords(bicWithBranch, new OperationalReadyPredicate(scheme, DateFunctions.today())); 
   
    // An empty section means no row passed the scheme and date test, even after the head office
    // fallback.
    DataObjectSection dataObjectSection = new DataObjectSectionImpl();
    dataObjectSection.addAll(records);
     
    return dataObjectSection;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean isBICAdherentImpl(String bicWithBranch, String serviceLevel, String scheme) {
    
    List records;

    // Adherence rows take priority. The shared provider is consulted only when the adherence
    // lookup, including its head office fallback, leaves no row.
    List records_adherence = getSEPARoutingRecords_adherence(bicWithBranch, new OperationalReadyPredicate( scheme, DateFunctions.today() ) ); 
    
    if (records_adherence.size() > 0) {
      records = records_adherence;  
    } else {
   
      records = getSEPARoutingRecords(bicWithBranch, new OperationalReadyPredicate( scheme, DateFunctions.today() ) ); 
      
    }
    
    // No adherence flag is read here: the first non-null row in the chosen list gives true, and an
    // empty list gives false.
    for(int i=0; i<records.size(); i++){
      
      DataObject sepaRouting = (DataObject) records.get(i);
      
      if ( sepaRouting != null ) {
        
        return true;
        
      }
      
    }
    
    return false;
  }

  @SuppressWarnings("unchecked")
  @Override
  public StringList getAvailablePaymentChannelsImpl(String bicWithBranch, String serviceLevel, String scheme) {
    
    List records = getSEPARoutingRecords(bicWithBranch, new OperationalReadyPredicate(scheme, DateFunctions.today())); 
    
    // One channel id per surviving row, in provider order, with duplicates kept.
    StringList toRet = new StringList(records.size());
    for(int i=0; i<records.size(); i++){
      DataObject sepaRouting = (DataObject) records.get(i);
      
      toRet.add( (String) sepaRouting.getField("PAYMENT_CHANNEL_ID") );
      
    }
    
    return toRet;
  }

  @SuppressWarnings({ "serial" })
  @Override
  public String getPreferredChannelImpl(String bicWithBranch, String serviceLevel, String scheme) {
    
    // A row must pass the scheme and date test and also carry "P" in PREFERRED CHANNEL FLAG. The
    // first such row in provider order supplies the channel; if there is none, the result is an
    // empty string.
    Predicate preferredChannelPredicate = new OperationalReadyPredicate(scheme, DateFunctions.today()){
      @Override
      public boolean evaluate(Object obj) {
        if ( super.evaluate(obj) ) {
          DataObject sepaRouting = (DataObject) obj;
          
          if ( "P".equals( sepaRouting.getField("PREFERRED CHANNEL FLAG") ) ){
            return true;
          }
        }
        return false;
      }
    };
    
    List records = getSEPARoutingRecords(bicWithBranch, preferredChannelPredicate); 
        
    if ( records.size() > 0  ){
      DataObject sepaRouting = (DataObject) records.get(0);
      
      return (String) sepaRouting.getField("PAYMENT_CHANNEL_ID");
    } 
    
    return "";
  }

  @SuppressWarnings("unchecked")
  @Override
  public StringList getOtherPaymentChannelsImpl(String bicWithBranch, String serviceLevel, String scheme) {
    
    List records = getSEPARoutingRecords(bicWithBranch, new OperationalReadyPredicate(scheme, DateFunctions.today())); 
    
    for(int i=0; i<records.size(); i++){
      DataObject sepaRouting = (DataObject) records.get(i);
      
      // The field read here is REACHABILITY. Only the first row with value "I" is followed, and
      // its intermediary BIC is resolved through getAvailablePaymentChannelsImpl with the same
      // scheme.
      if (sepaRouting.getField("REACHABILITY").equals("I")){
        String intermediaryBIC = (String) sepaRouting.getField("INTERMEDIARY INSTITUTION BIC");
        
        return getAvailablePaymentChannelsImpl(intermediaryBIC, serviceLevel, scheme );
      }
    }
    
    return new StringList();
  }

  /**
   * Uses no instance state; it reads the shared provider through getSEPARoutingProvider, which
   * also triggers init if needed.
   */
  @SuppressWarnings("unchecked")
  private static List getSEPARoutingRecords(String bicWithBranch, Predicate predicate){
    
    String[] strings = SwiftFunctionsShared.splitBICBranchCode(bicWithBranch);
    if ( strings == null ){ return Collections.EMPTY_LIST; }
    String bic = strings[0];
    String branch = strings[1];
        
    SEPARoutingProvider provider = getSEPARoutingProvider();
    List routingList = provider.getSEPARoutingRecords(bic + branch);
    
    if ( routingList.size() > 0 ){

      // The copy leaves the provider's list unchanged while rows failing the predicate are
      // removed.
      routingList = new ArrayList<Object>(routingList);
      ListUtil.removeIf(routingList, new NotPredicate(predicate));
          
    }
    
    // Fall back to the head office entry when the branch has no matching records
    if ( routingList.size() == 0 && branch.equals("XXX") == false ){
      
      // Also reached when branch rows existed but every one failed the predicate, not only when
      // the branch key had no rows.
      routingList = provider.getSEPARoutingRecords(bic + "XXX");
          
      if ( routingList.size() > 0 ){
        
        routingList = new ArrayList<Object>(routingList);
        ListUtil.removeIf(routingList, new NotPredicate(predicate));
            
      }
    }
    
    
    
    return routingList;
    
  }
  
  /**
   * Requires an exact SCHEME match. With both dates present, it needs START DATE <= ADHERENCE
   * START DATE <= today, and today <= STOP_DATE unless STOP_DATE is null.
   */
  static class OperationalReadyPredicate implements Predicate{

    /**
     * Compared with equals against the row's SCHEME value, so it must be non-null.
     */
    private String scheme;
    
    /**
     * Fixed at construction; every caller in this class passes today.
     */
    private Date currentDate;
    
    OperationalReadyPredicate(String scheme, Date currentDate){
      this.scheme = scheme;
      this.currentDate = currentDate;
    }

    public boolean evaluate(Object obj) {
      
      boolean retval = false;
      DataObject sepaRouting = (DataObject) obj; 
      
      if ( scheme.equals( sepaRouting.getField("SCHEME")) ) {
        
        Date adherenceStartDate = (Date) sepaRouting.getField("ADHERENCE START DATE");
        Date startDate = (Date) sepaRouting.getField("START DATE");
        Date stopDate = (Date) sepaRouting.getField("STOP_DATE");
        
        // Example: START DATE last month, ADHERENCE START DATE last week and a null STOP_DATE
        // passes today, while an ADHERENCE START DATE of tomorrow fails the first test.
        if  ( adherenceStartDate != null && startDate != null ) {
          
          if ( DateFunctions.greaterEqual(currentDate, adherenceStartDate)
           &&  DateFunctions.greaterEqual(adherenceStartDate, startDate) 
           && (  stopDate == null || DateFunctions.lessEqual(currentDate, stopDate ) ) ) {
            
            retval = true;
          }
          
        } else if ( adherenceStartDate == null || startDate == null ){
          // With either date missing, the row passes on SCHEME alone and STOP_DATE is not checked.
          retval = true;
        }
        
      }
      
      return retval;
    }
  }
  
  /**
   * Same filter-and-fallback shape as getSEPARoutingRecords, but the first lookup calls
   * getSEPARoutingRecordsV3 on a new ResourceSEPARoutingProvider instead of the shared provider.
   */
  private static List getSEPARoutingRecords_adherence( String bicWithBranch, Predicate predicate){
    
    String[] strings = SwiftFunctionsShared.splitBICBranchCode(bicWithBranch);
    if ( strings == null ){ return Collections.EMPTY_LIST; }
    String bic = strings[0];
    String branch = strings[1];

    ResourceSEPARoutingProvider provider = new ResourceSEPARoutingProvider();
    
    List routingList = provider.getSEPARoutingRecordsV3(bic + branch);
    
    if ( routingList.size() > 0 ){

      routingList = new ArrayList<Object>(routingList);
      // Rows failing the predicate are removed from a copy, so the list returned by the resource
      // provider is not modified.
      ListUtil.removeIf(routingList, new NotPredicate(predicate));
          
    }
    
    if ( routingList.size() == 0 && branch.equals("XXX") == false ){
      
      // The head office fallback calls getSEPARoutingRecords on that same new provider, not
      // getSEPARoutingRecordsV3.
      routingList = provider.getSEPARoutingRecords(bic + "XXX");

      if ( routingList.size() > 0 ){
        
        routingList = new ArrayList<Object>(routingList);
        ListUtil.removeIf(routingList, new NotPredicate(predicate));
            
      }
    }
    
    
    
    return routingList;
    
  }  

}

/*
 * Answers SEPA routing questions for a BIC by filtering the routing directory rows held by the
 * shared provider. getSEPARoutingRecords looks up the BIC plus branch and keeps the rows that pass
 * a predicate. When none pass, it falls back to the head office key, bic plus "XXX". Each public
 * method then reduces the result to a boolean, a section, a channel list or one channel.
 * OperationalReadyPredicate matches service level and scheme instrument exactly and checks the
 * row's dates against today; getOtherPaymentChannelsImpl follows an intermediary BIC one step and
 * reruns the channel lookup for it.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.formula.DateFunctions;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.NotPredicate;
import com.ixnodor.transform.util.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SEPARoutingFunctionsV2 extends SEPARoutingFunctions {



  @SuppressWarnings("unchecked")
  @Override
  public boolean isSEPARoutingOperationalImpl(String bicWithBranch, String serviceLevel, String schemeInstrument) {
    
    // True as soon as one row, from the branch or from the head office fallback, matches service
    // level, scheme instrument and the date rules for today.
    List records = getSEPARoutingRecords(bicWithBranch, new OperationalReadyPredicate(serviceLevel, schemeInstrument, DateFunctions.today())); 
   
    return records.size() > 0;
  }

  @SuppressWarnings("unchecked")
  @Override
  public DataObjectSection getSEPARoutingOperationalRecordsImpl(String bicWithBranch, String serviceLevel, String schemeInstrument) {
    
    List records = getSEPARoutingRecords(bicWithBranch, new OperationalReadyPredicate(serviceLevel, schemeInstrument, DateFunctions.today())); 
   
    // The filtered rows are added to a new section, so an empty section means no operational row
    // was found.
    DataObjectSection dataObjectSection = new DataObjectSectionImpl();
    dataObjectSection.addAll(records);
     
    return dataObjectSection;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean isBICAdherentImpl(String bicWithBranch, String serviceLevel, String schemeInstrument) {
    
    List records = getSEPARoutingRecords(bicWithBranch, new OperationalReadyPredicate(serviceLevel, schemeInstrument, DateFunctions.today())); 

    // Returns true on the first matching row whose adherent flag is exactly "P". A null or other
    // flag keeps the loop going, and no rows gives false.
    for(int i=0; i<records.size(); i++){
      DataObject sepaRouting = (DataObject) records.get(i);
      
      String adherent_institution_flag = (String) sepaRouting.getField("ADHERENT INSTITUTION FLAG");
      if ("P".equals(adherent_institution_flag)) {
        return true;
      }
      
    }
    
    return false;
  }

  @SuppressWarnings("unchecked")
  @Override
  public StringList getAvailablePaymentChannelsImpl(String bicWithBranch, String serviceLevel, String schemeInstrument) {
    
    List records = getSEPARoutingRecords(bicWithBranch, new OperationalReadyPredicate(serviceLevel, schemeInstrument, DateFunctions.today())); 
    
    // One channel id per surviving row, in the provider's order, with duplicates kept.
    StringList toRet = new StringList(records.size());
    for(int i=0; i<records.size(); i++){
      DataObject sepaRouting = (DataObject) records.get(i);
      
      toRet.add( (String) sepaRouting.getField("PAYMENT_CHANNEL_ID") );
      
    }
    
    return toRet;
  }

  @SuppressWarnings({ "serial" })
  @Override
  public String getPreferredChannelImpl(String bicWithBranch, String serviceLevel, String schemeInstrument) {
    
    // Narrows the operational check so a row must also carry "P" in PREFERRED CHANNEL FLAG. The
    // head office fallback then applies to this narrower test as well.
    Predicate preferredChannelPredicate = new OperationalReadyPredicate(serviceLevel, schemeInstrument, DateFunctions.today()){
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
        
    // With several preferred rows, the first in provider order wins; no preferred row yields an
    // empty string rather than null.
    if ( records.size() > 0  ){
      DataObject sepaRouting = (DataObject) records.get(0);
      
      return (String) sepaRouting.getField("PAYMENT_CHANNEL_ID");
    } 
    
    return "";
  }

  @SuppressWarnings("unchecked")
  @Override
  public StringList getOtherPaymentChannelsImpl(String bicWithBranch, String serviceLevel, String schemeInstrument) {
    
    List records = getSEPARoutingRecords(bicWithBranch, new OperationalReadyPredicate(serviceLevel, schemeInstrument , DateFunctions.today())); 
    
    for(int i=0; i<records.size(); i++){
      DataObject sepaRouting = (DataObject) records.get(i);
      
      // Only the first row with reachability type "I" is used. Its intermediary BIC is looked up
      // with the same service level and scheme instrument, and that lookup can itself fall back to
      // the intermediary's head office. No such row yields an empty list.
      if (sepaRouting.getField("REACHABILITY TYPE").equals("I")){
        String intermediaryBIC = (String) sepaRouting.getField("INTERMEDIARY INSTITUTION BIC");
        
        return getAvailablePaymentChannelsImpl(intermediaryBIC, serviceLevel, schemeInstrument );
      }
    }
    
    return new StringList();
  }

  @SuppressWarnings("unchecked")
  private List getSEPARoutingRecords(String bicWithBranch, Predicate predicate){
    
    // When the split returns null, an empty list is returned before the provider is reached.
    String[] strings = SwiftFunctionsShared.splitBICBranchCode(bicWithBranch);
    
    if ( strings == null ){ return Collections.EMPTY_LIST; }
    
    String bic = strings[0];
    String branch = strings[1];
        
    SEPARoutingProvider provider = getSEPARoutingProvider();
    List routingList = provider.getSEPARoutingRecords(bic + branch);
    
    if ( routingList.size() > 0 ){
      
      
      // Filtering works on a new ArrayList, so the list returned by the provider stays unchanged.
      // NotPredicate makes removeIf drop exactly the rows that fail the predicate.
      routingList = new ArrayList<Object>(routingList);
      ListUtil.removeIf(routingList, new NotPredicate(predicate));
          
    }
    
    // Fall back to the head office entry when the branch has no matching records
    if ( routingList.size() == 0 && branch.equals("XXX") == false ){
      
      // Also reached when branch rows existed but all failed the predicate. For example, branch
      // "ABC" with only expired rows is retried as bic plus "XXX", while a branch already equal to
      // "XXX" is not looked up twice.
      routingList = provider.getSEPARoutingRecords(bic + "XXX");
          
      if ( routingList.size() > 0 ){
        
        routingList = new ArrayList<Object>(routingList);
        ListUtil.removeIf(routingList, new NotPredicate(predicate));
            
      }
    }
    
    
    
    return routingList;
    
  }
  
  /**
   * Holds the match criteria fixed at construction. currentDate is captured once, so every row is
   * compared against the same day.
   */
  static class OperationalReadyPredicate implements Predicate{

    private String serviceLevel;
    private String schemeInstrument;
    
    private Date currentDate;
    
    OperationalReadyPredicate(String serviceLevel, String schemeInstrument, Date currentDate){
      this.serviceLevel = serviceLevel;
      this.schemeInstrument = schemeInstrument;
      this.currentDate = currentDate;
    }

    public boolean evaluate(Object obj) {
      DataObject sepaRouting = (DataObject) obj;
      
      // serviceLevel and schemeInstrument must be non-null, since equals is called on them; a null
      // field on the row simply fails to match.
      if ( serviceLevel.equals(sepaRouting.getField("SERVICE LEVEL"))
        && schemeInstrument.equals( sepaRouting.getField("SCHEME INSTRUMENT"))){
        
        Date operationReadinessDate = (Date) sepaRouting.getField("OPERATIONAL READINESS DATE");
        Date validFrom = (Date)sepaRouting.getField("VALID FROM");
        Date validTo = (Date)sepaRouting.getField("VALID TO");
        
        // The readiness date and VALID TO are compared with today. VALID FROM is checked against
        // the readiness date, and a null VALID TO means open-ended.
        if ( DateFunctions.greaterEqual(currentDate, operationReadinessDate)
        && DateFunctions.greaterEqual(operationReadinessDate, validFrom)
        && (  validTo == null || DateFunctions.lessEqual(currentDate, validTo ) ) ){
          // Example: a readiness date of yesterday, VALID FROM of last week and no VALID TO
          // passes, while a readiness date of tomorrow fails the first test.
          return true;
        }
      }
      
      
      return false;
    }
    
  }
  

}

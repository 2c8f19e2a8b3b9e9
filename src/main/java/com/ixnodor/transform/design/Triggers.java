/*
 * Holds the ordered event handlers (Trigger) of a message format and the operations on them:
 * editing, default naming, validation, diff and find. Each condition is a Formula bound to the
 * NormalizedFormat given at construction. The same format feeds the DataFormatContext used to
 * check conditions during validation. Diff pairs triggers through a ListMatcher with
 * TriggerComparator, then compares paired triggers field by field. The EVENT_HANDLER_* labels name
 * the property each validation message, diff or find hit refers to.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class Triggers extends DesignElement implements Referencing {

  public static final String ON_NEW_MESSAGE = "ON_NEW_MESSAGE";
  public static final String ON_DEMAND_TRIGGER = "ON_DEMAND_TRIGGER";
  public static final String ON_EXCEPTION_TRIGGER = "ON_EXCEPTION_TRIGGER";
  public static final String EVENT_HANDLER_CONDITION = "Condition";
  public static final String EVENT_HANDLER_NAME = "Name";
  public static final String EVENT_HANDLER_COMMENT = "Comment";
  public static final String EVENT_HANDLER_CLASS = "Handler";
  public static final String EVENT_HANDLER_TYPE = "Type";
  public static final String EVENT_HANDLER_SUBTYPE = "Sub-Type";
  public static final String VALUE = "Value";

  public Triggers(String name, NormalizedFormat normalizedFormat) {
    super(name);
    this.normalizedFormat = normalizedFormat;
  }

  public NormalizedFormat getNormalizedFormat() {
    return normalizedFormat;
  }

  /**
   * The result depends on the parent: an InternalMessage named "Order" gives "OrderEvents", an
   * ExternalMessage gives its rule name plus "Events", and any other parent gives null.
   */
  public String getContentName() {
    IDesignElement formatElm = getParent();
    if (formatElm instanceof InternalMessage) 
    {
      InternalMessage message = (InternalMessage)formatElm;
      return message.getName() + "Events";
    }
    else if (formatElm instanceof ExternalMessage) 
    {
      ExternalMessage emf = (ExternalMessage) formatElm;
      return emf.getRuleName() + "Events";
    }
    return null;
  }

  /**
   * Returns the list of triggers.
   */
  public List getTriggers() {
    return triggers;
  }

  public Trigger getTrigger(int index) {
    return (Trigger) triggers.get(index);
  }

  public int getTriggerCount() {
    return triggers.size();
  }

  /**
   * Collects non-empty handler class names in trigger order; duplicates are kept.
   */
  public String[] getPlatformReferences() {
    ArrayList refs = new ArrayList();
    for(int i=0; i< triggers.size(); ++i) {
      Trigger trigger = getTrigger(i);
      String handlerClass = trigger.getHandlerClass();
      if(handlerClass != null && handlerClass.length() > 0) {
        refs.add(handlerClass);
      }
    }
    return (String[]) refs.toArray(new String[refs.size()]);
  }

  /**
   * Defaults use 1-based position, so an unnamed third trigger becomes "E3". Names already set are
   * kept, so a first trigger named "E2" and an unnamed second one both end up "E2", which validate
   * reports as a duplicate.
   */
  public void provideDefaultNames() {
    for(int i=0; i< triggers.size(); ++i) {
      Trigger trigger = getTrigger(i);
      if(trigger.getName() == null) {
        trigger.setName("E" + (i+1));
      }
    }
  }

  /**
   * The deprecation warning DG1111 is always emitted first, even with no triggers. A single
   * DataFormatContext serves all triggers and is reset after each one that has a handler class.
   */
  public void validate(ValidationMessageListener listener) {
    listener.validationWarning("DG1111",
        "The Internal Message element '"+getParent().getName()+"' has an Events Management node that has been deprecated in V3.0. Use Message flows instead.",
        this,
        null);
    DataFormatContext cxt = DataFormatContext.getDataFormatContext(this, normalizedFormat);
    int size = triggers.size();
    Set triggerNames = new HashSet();
    for(int i=0; i< triggers.size(); ++i) {
      Trigger trigger = getTrigger(i);
      
      String name = trigger.getName();
      // Every repeat of a name is reported, not just the first. Null names count as well, since
      // HashSet holds null, so two unnamed triggers give DT1054.
      if(triggerNames.contains(name)) {
        listener.validationError("DT1054",
            "Duplicate event handler name '"+name+"'. Event handlers should have unique names." ,
            trigger, EVENT_HANDLER_NAME);
      }
      triggerNames.add(name);
      
      String type = trigger.getTriggerType();
      String condition = trigger.getCondition();
      String handlerClass = trigger.getHandlerClass();
      // A missing or blank handler class gives DT1051, and that trigger's condition is then not
      // checked. The trimmed value is kept only in this local.
      if(handlerClass == null || (handlerClass=handlerClass.trim()).length() == 0) {
        listener.validationError("DT1051",
            "Handler class for event handler "+trigger.getName()+" not specified",
            trigger, EVENT_HANDLER_CLASS);
      } else {
        // type must be non-null here. Conditions are checked only for ON_NEW_MESSAGE triggers with
        // a non-blank condition.
        if(type.equals(ON_NEW_MESSAGE)) {
          if(condition != null && (condition.trim().length() > 0)) {
            try {
              cxt.checkFormulaValidationType(condition, null);
              
              // The fields read while checking the condition are collected by the context. A field
              // whose format lies inside a parent section gives one DT1052 per such field.
              DataField[] fields = cxt.getAccessedFields();
              for(int j=0; j< fields.length; ++j) {
                DataField fld = fields[j];
                if(fld.getParentFormat().getParentSection() != null) {
                  listener.validationError("DT1052",
                      "Condition for event handler "+trigger.getName()+" accesses a nested field '" + fields[j].getQualifiedName() + "'" +
                          ". Accessing nested fields without indices is not supported in event's condition",
                      trigger, EVENT_HANDLER_CONDITION);
                }
              }
            } catch (FormulaException e) {
              listener.validationError("DT1053",
                  e.getMessage()+" Formula error for event handler '"+trigger.getName() ,
                  trigger, EVENT_HANDLER_CONDITION);
            }
          }
        }
        // Clears the context before the next trigger's condition is checked.
        cxt.reset();
      }
    }
  }

  /**
   * The cast needs another Triggers. The matcher receives copies of both trigger lists.
   */
  public void diff(IDesignElement with, DiffMessageListener listener) {
    Triggers other = (Triggers) with;

    List triggers1 = new ArrayList(getTriggers());
    List triggers2 = new ArrayList(other.getTriggers());
    ListMatcher matcher = new ListMatcher(new TriggerComparator(listener));
    matcher.match(triggers1, triggers2);
  }

  protected class TriggerComparator extends AbstractElementComparator {
    private DiffMessageListener listener;

    public TriggerComparator(DiffMessageListener listener) {
      this.listener = listener;
    }

    /**
     * A same name scores 0. Otherwise equal type, handler class and condition score 2, and
     * anything else scores -1. Names, types and handler classes must be non-null here;
     * getCondition never returns null.
     */
    public int getSimilarityIndex(Object obj1, Object obj2) {
      Trigger trigger1 = (Trigger) obj1;
      Trigger trigger2 = (Trigger) obj2;
      if(trigger1.getName().equals(trigger2.getName())) 
      {
        return 0;
      } 
      else if(trigger1.getTriggerType().equals(trigger2.getTriggerType()) &&
          trigger1.getHandlerClass().equals(trigger2.getHandlerClass()) &&
          trigger1.getCondition().equals(trigger2.getCondition())
          ) {
        return 2;
      } else {
        return -1;
      }
    }

    /**
     * Locations are linked first. If one side is null the trigger was added or removed and is
     * reported whole without texts; otherwise fields are compared one by one.
     */
    public void applyMatch(ObjectMatch match) {
      Trigger trigger1 = (Trigger) match.getElement1();
      Trigger trigger2 = (Trigger) match.getElement2();

      listener.matchLocations(trigger1, trigger2);
      if(trigger1 == null || trigger2 == null) {
        listener.diffFound(listener.getDiffType(trigger1, trigger2), 
            null, //old text 
            null, //new text
            trigger1, //old object
            trigger2, //new object
            null); //location
      } else
      {
        trigger1.diff(trigger2, listener);
      }

    }
  }

  /**
   * Only these two types are offered; ON_EXCEPTION_TRIGGER is not among them.
   */
  public static String[] getTriggerTypes() {
    return new String[] { ON_NEW_MESSAGE, ON_DEMAND_TRIGGER };
  }

  public void removeTrigger(int index) {
    triggers.remove(index);
  }

  /**
   * The name is computed before the add, so with three triggers present the new one is "E4". The
   * condition string is bound to this element's normalized format.
   */
  public Trigger addTrigger(String type, String condition, String className) {
    Trigger trigger = new Trigger(type, toFormula(condition), className);
    trigger.setName("E"+(getTriggerCount()+1));
    triggers.add(trigger);
    return trigger;
  }

  public boolean swapTrigger(int index, int newIndex) {
    return ListUtil.swapItems(triggers, index, newIndex);
  }
  
  public Formula toFormula(String formulaStr) {
    Formula formula = new Formula(formulaStr, new AccessibleDataFormats(normalizedFormat));
    return formula;
  }

  /**
   * One event handler: type, condition formula, handler class, optional subtype, comment and
   * properties. name stays null until it is set.
   */
  public static class Trigger implements Serializable {
    private String name;
    private Formula condition;
    private String handlerClass;
    private String type;
    private String subtype;
    private CommentInfo comment;
    private PropertiesDef propertiesDef;

    /**
     * Package-private, so code outside the package creates triggers through addTrigger.
     */
    Trigger(String type, Formula condition, String handlerClass) {
      this.type = type;
      this.condition = condition;
      this.handlerClass = handlerClass;
      this.propertiesDef = null;
    }

    public String getTriggerType() {
      return type;
    }

    public String toString() {
      return name;
    }
    
    /**
     * Creates an empty PropertiesDef on first use and so never returns null; diff and find rely on
     * this.
     */
    public PropertiesDef getProperties() {
      if (propertiesDef == null) {
        propertiesDef = new PropertiesDef();
      }
      return propertiesDef;
    }	
    public void setProperties(PropertiesDef propertiesDef) {
      this.propertiesDef = propertiesDef;
    }
    
    public void setTriggerType(String type) {
      this.type = type;
    }
    public void setName(String name) {
      this.name = name;
    }
    public String getName() {
      return name;
    }
    public void setHandlerClass(String handlerClass) {
      this.handlerClass = handlerClass;
    }
    public void setCondition(Formula condition) {
      this.condition = condition;
    }
    /**
     * A missing condition reads as "", which keeps string comparison, matching and find off null.
     */
    public String getCondition() {
      if(condition != null)
        return condition.getAsString();
      else 
        return "";
    }
    public Formula getConditionObject() {
      return condition;
    }
    public String getHandlerClass() {
      return handlerClass;
    }
    public String getTriggerSubType() {
      return subtype;
    }
    public void setTriggerSubType(String subtype) {
      this.subtype = subtype;
    }
    public CommentInfo getCommentObject() {
      return comment;
    }
    public CommentInfo getComment() {
      return comment;
    }
    public void setComment(CommentInfo comment) {
      this.comment = comment;
    }
    public void setComment(String commentStr) {
      this.comment = CommentInfo.createComment(commentStr);
    }
    
    /**
     * Fields are compared in a fixed order, properties last. Both sides go through getProperties,
     * so a trigger without properties compares as having an empty set.
     */
    public void diff(Trigger other, DiffMessageListener listener) {
      DiffHelper.diffString(getName(), other.getName(), this, other, EVENT_HANDLER_NAME, listener, false);
      DiffHelper.diffString(getTriggerType(), other.getTriggerType(), this, other, EVENT_HANDLER_TYPE, listener, false);
      DiffHelper.diffString(getTriggerSubType(), other.getTriggerSubType(), this, other, EVENT_HANDLER_SUBTYPE, listener, false);
      DiffHelper.diffString(getCondition(), other.getCondition(), this, other, EVENT_HANDLER_CONDITION, listener, false);
      DiffHelper.diffString(getHandlerClass(), other.getHandlerClass(), this, other, EVENT_HANDLER_CLASS, listener, false);
      DiffHelper.diffObject(getComment(), other.getComment(), this, other, EVENT_HANDLER_COMMENT, listener, false);

      PropertiesDef properties1 = getProperties(); 
      PropertiesDef properties2 = other.getProperties(); 
      properties1.diff(properties2, this, other, listener);
     
    }
    
    
    
    private static final long serialVersionUID = 3024676359448647588L;
  }
  
  public void removeAll() {
    triggers.clear();
  }
  /**
   * Order matters: indices drive getTrigger, removeTrigger, swapTrigger and the default "E<n>"
   * names.
   */
  private Vector triggers = new Vector();
  private NormalizedFormat normalizedFormat;
  private static final long serialVersionUID = -8087809532704668794L;
  
  /**
   * Each trigger is searched in up to four groups, each gated by the helper's flags: condition,
   * name, comment, and others. Others covers the handler class and each property's name,
   * description and value. Property hits are labelled "<property> - Name", "- Description" or "-
   * Value".
   */
  @Override
  public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
    DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
    for (int i = 0; i < triggers.size(); i++) {
      Trigger trigger = (Trigger)triggers.get(i);
      String name = trigger.getName();
      String condition = trigger.getCondition();
      if (designElementFindHelper.isShouldSearchFormula() && designElementFindHelper.isMatch(condition)) {
        listener.matchFound(condition, trigger, EVENT_HANDLER_CONDITION);
      }
      if (designElementFindHelper.isShouldSearchName() && designElementFindHelper.isMatch(name)) {
        listener.matchFound(name, trigger, EVENT_HANDLER_NAME);
      }
      if (designElementFindHelper.isShouldSearchComment() && designElementFindHelper.isMatch(trigger.getComment())) {
        listener.matchFound(trigger.getComment().toString(), trigger, EVENT_HANDLER_COMMENT);
      }
      if (designElementFindHelper.isShouldSearchOthers()) {
        if (designElementFindHelper.isMatch(trigger.getHandlerClass())) {
          listener.matchFound(trigger.getHandlerClass(), trigger, EVENT_HANDLER_CLASS);
        }
        PropertiesDef props = trigger.getProperties();
        for (int j = 0; j < props.getPropertyCount(); j++) {
          PropertyDef prop = props.getProperty(j);
          if (designElementFindHelper.isMatch(prop.getName())) {
            listener.matchFound(prop.getName(), trigger, prop.getName() + " - " + "Name");
          }
          if (designElementFindHelper.isMatch(prop.getDescription())) {
            listener.matchFound(prop.getDescription(), trigger, prop.getName() + " - " + "Description");
          }
          if (designElementFindHelper.isMatch(prop.getValue())) {
            listener.matchFound(prop.getValue(), trigger, prop.getName() + " - " + VALUE);
          }
        }
      }
    }
  }  
}

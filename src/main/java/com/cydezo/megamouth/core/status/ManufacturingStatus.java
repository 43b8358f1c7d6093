/*
 * Holds one test outcome as a set of cause codes and a set of action codes. Each set is kept
 * non-empty, and NONE appears in a set only when it is the sole entry. The constructors seed one
 * code per set, the add and remove methods keep that rule, and isFailure and the string methods
 * rely on it: a status is a failure exactly when NONE is not among its causes. Getters hand out
 * copies of the sets, and clone builds a new instance instead of sharing them.
 */
package com.cydezo.megamouth.core.status;

import java.util.HashSet;
import java.util.Set;

//possible test results at the manufacturing level:
//pass
//test station error
//device failure with one or more root causes and corresponding actions to take
//note that these "failure" types are effectively CauseCode types
public class ManufacturingStatus implements Cloneable
{
   private final HashSet<CauseCode> cause_;
   private final HashSet<ActionCode> action_;
   
   /**
    * A null cause or action is stored as NONE, so both sets start with exactly one element.
    */
   public ManufacturingStatus(final CauseCode cause, final ActionCode action)
   {
      cause_ = new HashSet<CauseCode>();
      action_ = new HashSet<ActionCode>();
      
      if(cause == null)
      {
         cause_.add(CauseCode.NONE);
      }
      else
      {
         cause_.add(cause);
      }
      
      if(action == null)
      {
         action_.add(ActionCode.NONE);
      }
      else
      {
         action_.add(action);
      }
   }
   
   public ManufacturingStatus()
   {
      this(CauseCode.NONE,ActionCode.NONE);
   }
   
   /**
    * For example, causes {NONE} give false, while causes {TEST_STATION_ERROR} give true, so a
    * station error also counts as a failure.
    */
   public boolean isFailure()
   {
      return !cause_.contains(CauseCode.NONE);
   }
   
   public boolean isError()
   {
      return cause_.contains(CauseCode.TEST_STATION_ERROR);
   }
   
   /**
    * Returns a copy, so callers cannot empty the set or mix NONE with real causes.
    */
   public Set<CauseCode> getCauseSet()
   {
      return (Set<CauseCode>)cause_.clone();
   }
   
   /**
    * Adding NONE wipes every real cause, while adding any other code first drops the NONE
    * placeholder. So {NONE} plus X becomes {X}, and {X, Y} plus NONE becomes {NONE}.
    */
   public boolean addCause(final CauseCode cause)
   {
      if(cause == CauseCode.NONE)
      {
         cause_.clear();
      }
      else
      {
         cause_.remove(CauseCode.NONE);
      }
      cause_.add(cause);
      
      return true;
   }
   
   /**
    * Removing the last real cause puts NONE back, which keeps the set non-empty for causeToString.
    */
   public boolean removeCause(final CauseCode cause)
   {
      cause_.remove(cause);
      if(cause_.isEmpty())
      {
         cause_.add(CauseCode.NONE);
      }
      
      return true;
   }
   
   public Set<ActionCode> getActionSet()
   {
      return (Set<ActionCode>)action_.clone();
   }
   
   public boolean addAction(final ActionCode action)
   {
      // Same placeholder rule as addCause, applied to the action set.
      if(action == ActionCode.NONE)
      {
         action_.clear();
      }
      else
      {
         action_.remove(ActionCode.NONE);
      }
      action_.add(action);
      
      return true;
   }
   
   public boolean removeAction(final ActionCode action)
   {
      // Puts NONE back when the last action goes, as removeCause does.
      action_.remove(action);
      if(action_.isEmpty())
      {
         action_.add(ActionCode.NONE);
      }
      
      return true;
   }
   
   public String toString()
   {
      String status = "";
      String causeString = "";
      String actionString = "";
      String toString = "";
      
      if(isFailure())status += "FAIL";
      else status += "PASS";
      
      causeString = causeToString();
      actionString = actionToString();
      
      // A pass prints only PASS. A failure prints FAIL, then the cause ids, then the action ids,
      // each on its own line.
      if(isFailure())
      {
         toString = status + "\n" + causeString + "\n" + actionString;
      }
      else 
      {
         toString = status;
      }
      
      return toString;
   }
   
   public String causeToString()
   {
      String causeString = "";
      
      for(CauseCode cause : cause_)
      {
         causeString += cause.getId() + ", ";
      }
      // Cuts the trailing ", ". This works because the set is never empty. For example, ids 3 and
      // 5 build "3, 5, " and end as "3, 5", in hash-set order.
      causeString = causeString.substring(0,causeString.length()-2);
      
      return causeString;
   }
   
   public String actionToString()
   {
      String actionString = "";
      
      for(ActionCode action : action_)
      {
         actionString += action.getId() + ", ";
      }
      actionString = actionString.substring(0,actionString.length()-2);
      
      return actionString;
   }
   
   /**
    * Like actionToString but lists enum constant names instead of ids.
    */
   public String actionToNameString()
   {
      String actionString = "";
      
      for(ActionCode action : action_)
      {
         actionString += action.name() + ", ";
      }
      actionString = actionString.substring(0,actionString.length()-2);
      
      return actionString;
   }
   
   public ManufacturingStatus clone()
   {
      ManufacturingStatus clone = null;
      
      try
      {
         clone = (ManufacturingStatus)super.clone();
      }
      catch(CloneNotSupportedException cnse)
      {
      }
      
      //the sets are final and would be shared by a shallow copy, so build a fresh instance
      clone = new ManufacturingStatus();
      
      // The copy starts as NONE/NONE, and re-adding each code through addCause and addAction drops
      // that placeholder as soon as a real code arrives, so the result holds the same codes as
      // this status.
      for(CauseCode cause : getCauseSet())
      {
         clone.addCause(cause);
      }
      for(ActionCode action : getActionSet())
      {
         clone.addAction(action);
      }
      
      return clone;
   }
}

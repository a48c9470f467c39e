/*
 * QoS item holding a partition size as a double, with the owning manager passed to the
 * constructor. Changes to the value and to the monitoring interface name go through a
 * PropertyChangeSupport whose source is this bean.
 */
package ralberen.manager.map.impl;

import ralberen.manager.AbstractAutonomicManager;
import ralberen.manager.beans.AbstractQoSItemBean;

import java.beans.PropertyChangeSupport;

public class PartitionSizeBean  extends AbstractQoSItemBean<Double> {
  
  private double value;
  
  private final PropertyChangeSupport changes = new PropertyChangeSupport(
      this);
  
  public PartitionSizeBean(AbstractAutonomicManager manager, Double value){
    super.manager = manager;
    // Unboxes the argument, so a null value throws NullPointerException here.
    this.value = value;
  }

  /**
   * Interface (in the manager) to get data 
   */
  public String getMonitoringInteface() {
    return super.monitoringInteface;
  }

  @Override
  public Double getValue() {
    return new Double(this.value);
  }

  public void setMonitoringInteface(String s) {
    final String oldValue = super.monitoringInteface;
    // The event fires before the field is updated, and no event fires when the old and new names
    // are equal and non-null.
    changes.firePropertyChange("monitoringInteface", oldValue, s);
    super.monitoringInteface = s;    
  }

  public void setValue(Double item) {
    final double oldValue = this.value;
    // Unboxing happens before any event fires, so a null item throws and leaves the old value in
    // place.
    this.value = item;
    System.out.println("[Bean] NEW VALUE =========== "+this.value);
    // Fired after assignment, so any listener that reads getValue sees the new value.
    changes.firePropertyChange("value", oldValue, this.value);
  }

}

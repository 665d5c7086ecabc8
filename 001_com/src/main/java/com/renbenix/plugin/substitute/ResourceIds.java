/*
 * Holds fixed integer arrays of resource ids, one each for dialog icons, tab icons and status
 * icons.
 */
package com.renbenix.plugin.substitute;

/****
 * 资源id数组
 */
public final class ResourceIds {
	
	
	  /**resource_id**/
	   public static final int[] dialogIconIds = new int[]{2130903219, 2130903249};
	   public static final int[] tabIconIds   = new int[] { 2130903096,2130903097};
	   public  static final int[] statusIconIds   = new int[]{ 2130903294 }; 
	   

}

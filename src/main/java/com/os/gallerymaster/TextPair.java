/*
 * Mutable holder for a name and a value string, each read and written through its own getter and
 * setter.
 */
package com.os.gallerymaster;

public class TextPair  {
	
   	String name;
   	String value;
   	
   	public String getName() 
   	{
   		return name;
   	}
   	
   	public void setName(String value) 
   	{
   		this.name = value;
   	}

   	public String getValue() 
   	{
   		return value;
   	}

   	public void setValue(String value) 
   	{
   		this.value = value;
   	}
   
}

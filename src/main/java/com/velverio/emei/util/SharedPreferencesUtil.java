/*
 * Persists a list of objects in a named preferences file as one Base64 string of Java
 * serialization under a fixed key. saveObject reads the stored list through getObject, appends to
 * it or starts fresh, and rewrites the whole list. getObject reverses the encoding and returns
 * null when nothing can be read. Objects must be Serializable, or writing fails and is only
 * logged.
 */
package com.velverio.emei.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesUtil<T> {
    private static final String SAVETAG = "localdata";
    
    public void saveObject(T object, Context context, String shaPreName, String type){
    	SharedPreferences sharedPreferences =  context.getSharedPreferences(shaPreName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();  
        List<T> list = getObject(context,shaPreName);
        // Type "0" discards the stored list, so only this object remains; an empty or unreadable
        // store also starts a new list; a null type throws.
        if(list == null || type.equals("0")){
        	list = new ArrayList<T>(); 
        }
        list.add(object);  
        //先将序列化结果写到byte缓存中，其实就分配一个内存空间  
        ByteArrayOutputStream bos = new ByteArrayOutputStream();  
        ObjectOutputStream os;
		try {
			os = new ObjectOutputStream(bos);
			//将对象序列化写入byte缓存  
		    os.writeObject(list);  
		    //将序列化的数据转为Base64保存  
		    String strList = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));  
		    //保存该Base64字符串  
		    editor.putString(SAVETAG, strList);  
		    // commit writes synchronously. If serialization throws first, the previous value stays
		    // stored.
		    editor.commit();  
		    os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				bos.close();
			} catch (IOException e) {
				 e.printStackTrace();
			}
		}  
    }

	@SuppressWarnings("unchecked")
	public List<T> getObject(Context context, String shaPreName) {  
        SharedPreferences sharedPreferences = context.getSharedPreferences(shaPreName, Context.MODE_PRIVATE);   
        // When the key is absent, the default decodes to no bytes, reading the stream header
        // fails, and null is returned.
        String productBase64 = sharedPreferences.getString(SAVETAG, "");  
        //读取字节  
        byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);  
        //封装到字节流  
        ByteArrayInputStream bais = new ByteArrayInputStream(base64); 
        List<T> list = null;
        try {
			 //再次封装  
			ObjectInputStream bis = new ObjectInputStream(bais);  
			//读取对象  
			 list = (List<T>) bis.readObject();  
			 bis.close();
		} catch (StreamCorruptedException e) {
			 e.printStackTrace();
		} catch (IOException e) {
			 e.printStackTrace();
		} catch (ClassNotFoundException e) {
			 e.printStackTrace();
		}finally{
			try {
				bais.close();
			} catch (IOException e) {
				 e.printStackTrace();
			}
		}
       
        return list;  
        
    } 
}

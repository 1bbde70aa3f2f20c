/*
 * Runnable that, when run, calls sendTel on its fragment field, which must be set beforehand.
 */
package com.drateto.function;

class GubaHotTopicList$1 implements Runnable
{
	 GubaHotTopicList fragment;
	 
     @Override
     public void run()
     {
             fragment.sendTel();
     }
}

/*
 * Picks per-package settings by comparing the running app's package name with fixed literal lists.
 * It yields three things: a channel label, a share API object built with a key pair, and a setup
 * call on a third-party SDK. Each method reads the package name again and walks its own if/else
 * chain, so a package that needs settings in all three places must be added to every chain.
 */
package com.elnera.util;

import android.content.Context;

public class ChannelUtil {

	/**
	 * Returns the label paired with the first literal that equals the package name; when no
	 * literal matches, ch keeps its initial value and that is returned.
	 */
	public static String getChannelName(Context context){
		String channel = context.getPackageName();
		String ch = "";
		// The branches are tested top to bottom, so if two literals were the same, only the
		// earlier branch could ever run.
		if(channel.equals("")){
			ch = "";
		}else if(channel.equals("")){
			ch = "";
		}else if(channel.equals("")){
			ch = "";
		}else if(channel.equals("")){
			ch = "";
		}else if(channel.equals("")){
			ch = "";
		}else if(channel.equals("")){
			ch = "";
		}else if(channel.equals("")){
			ch = "";
		}else if(channel.equals("")){
			ch = "";
		}else if(channel.equals("")){
			ch = "";
		}else if(channel.equals("")){
			ch = "";
		}else if(channel.equals("")){
			ch = "";
		}else if(channel.equals("")){
			ch = "";
		}else if(channel.equals("")){
			ch = "";
		}else if(channel.equals("")){
			ch = "";
		}else if(channel.equals("")){
			ch = "";
		}
		return ch;
	}
	
	/**
	 * Builds the share API object with the key pair chosen for this package. The final else covers
	 * any unmatched package, so every path assigns api and the result is never null.
	 */
	public static com.umeng.socialize.weixin.a.a_2 createWeixinApi(Context context){
		String channel = context.getPackageName();
		com.umeng.socialize.weixin.a.a_2 api;
		if(channel.equals("")){
			api = new com.umeng.socialize.weixin.a.a_2(context, "", "");
		}else if(channel.equals("")){
			api = new com.umeng.socialize.weixin.a.a_2(context, "", "");
		}else if(channel.equals("")){
			api = new com.umeng.socialize.weixin.a.a_2(context, "", "");
		}else if(channel.equals("")){
			api = new com.umeng.socialize.weixin.a.a_2(context, "", "");
		}else if(channel.equals("")){
			api = new com.umeng.socialize.weixin.a.a_2(context, "", "");
		}else if(channel.equals("")){
			api = new com.umeng.socialize.weixin.a.a_2(context, "", "");
		}else if(channel.equals("")){
			api = new com.umeng.socialize.weixin.a.a_2(context, "", "");
		}else{
			api = new com.umeng.socialize.weixin.a.a_2(context, "", "");
		}
		return api;
	}
	
	/**
	 * Sets up the SDK singleton returned by a_2.a(context) with the pair chosen for this package,
	 * always passing false as the third argument. The final else handles unmatched packages.
	 * OfferWallManager calls this just before it opens wall type 23.
	 */
	public static void initCySdk(Context context) {
        String channel = context.getPackageName();
        if(channel.equals("")){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else if(channel.equals("")){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else if(channel.equals("")){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else if(channel.equals("")){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else if(channel.equals("")){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else if(channel.equals("")){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else if(channel.equals("")){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else if(channel.equals("")){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else if(channel.equals("")){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else if(channel.equals("")){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else if(channel.equals("")){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else if(channel.equals("")){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else if(channel.equals("") ){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else if(channel.equals("") ){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else if(channel.equals("") ){
        	com.cy.cy.a_2.a(context).a("", "", false);
        }else{
        	com.cy.cy.a_2.a(context).a("", "", false);
        }
 	}
}

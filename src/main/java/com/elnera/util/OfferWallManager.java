/*
 * Opens one of several third-party reward offer walls, chosen by an integer type code.
 * openOfferWall records the type, reads the current user id from AppUtils and dispatches in
 * launchOfferWall, where each case sets up its SDK with fixed keys and the user id and then shows
 * its wall. closeOfferWalls releases the two SDKs this class can reach. One process-wide instance
 * holds this state, and each getInstance call swaps in the caller's context.
 */
package com.elnera.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import cn.dow.android.DOW;
import cn.talrozo.Talrozo;
import cn.talrozo.TalrozoScoreOnListener;

import com.bb.dd.BeiduoPlatform;
import com.cy.cy.os.e_2;
import com.datouniao.AdPublisher.AppConnect;
import com.dc.wall.DianCai;
import com.jd.integral.JdAdManager;
import com.jy.func.JYOfferWall;
import com.mopan.sdk.MopanWallManager;
import com.elnera.ttdr.R;
import com.zqgamessh.DevInit;
import com.zy.phone.SDKInit;

public class OfferWallManager {
    private static OfferWallManager instance;
    private int wallType = 0;
    /**
     * This field is overwritten on every getInstance call, so SDK calls use the latest caller's
     * context. Case 33 casts it to Activity, so that case needs an Activity.
     */
    private Context context;
    /**
     * Set only by case 273; closeOfferWalls closes it when it is non-null.
     */
    private AppConnect offerWallConnect = null;
    private String userId;
    private OfferWallManager(Context context){
        this.context = context;
    }
    
    public static OfferWallManager getInstance(Context context){
        if(instance == null){
            instance = new OfferWallManager(context);
        }
        instance.context = context;
        return instance;
    }
    
    /**
     * Unknown codes show the task_nofound toast, while the listed no-op codes return without any
     * message.
     */
    private void launchOfferWall(int type) {
        switch (type) {
        case 33: {
            DevInit.setCurrentUserID(context, userId);
            DevInit.initGoogleContext((Activity)context, "");
            DevInit.showOffers(context);
        }break;
        
        case 23: {
        	// Package-specific keys are applied through ChannelUtil before the e_2 singleton
        	// receives the user id and opens.
        	ChannelUtil.initCySdk(context);
            e_2.a(context).a(userId);
            e_2.a(context).d();
        }break;
        
        case 272: {
        	DianCai.initApp(context, "", "");
            DianCai.setUserId(userId);
            DianCai.showOfferWall();
        }break;
        
        case 271: {
        	MopanWallManager.getInstance(context).startMopanWall("", "");
            MopanWallManager.getInstance(context).setUserID(userId);
            MopanWallManager.getInstance(context).showAppWall();
        }break;
        
        case 153: {
        	DOW.getInstance(context).setUserId(userId);
            DOW.getInstance(context).show(context);
        }break;
        
        case 273: {
        	offerWallConnect = AppConnect.getInstance(context, "", "", userId, null);
        	offerWallConnect.ShowAdsOffers();
        }break;
        
        // known wall types that open nothing here
        case 24:
        case 48:
        case 191:
        case 339:
        case 788: {
            
        }break;
        
        case 350: {
        	Talrozo.initTalrozo(context, "", userId);
			Talrozo.showOffers(context, new TalrozoScoreOnListener() {

				@Override
				public void talrozoScoreListener(int offersScore, int advtScore, int offersTotalScore, String day, String activeTime, String activeUserName) {
				}

				@Override
				public void talrozoErrorListener(String error) {
				}
			});
        }break;
        
        case 154: {
        	BeiduoPlatform.setAppId(context, "", "");
			BeiduoPlatform.setUserId(userId);
			BeiduoPlatform.showOfferWall(context);
        }break;
        
        case 336: {
        	JdAdManager.setAPPID(context, "");
			// The user id is sent joined to the channel name from AppUtils, with a literal between
			// the two parts.
			JdAdManager.setUserID(context, userId+""+AppUtils.getChannelName(context));
			JdAdManager.showAdOffers(context);
        }break;
        
        case 358: {
        	JYOfferWall.getInstance(context).init(context, "", "", "", userId);
			JYOfferWall.getInstance(context).setTitle("");
			JYOfferWall.getInstance(context).showOfferWall(context);
        }break;
        
        case 526: {
        	SDKInit.initAd(context, "", userId);
			SDKInit.initAdList(context);
        }break;
        
        case 738: {
        	com.yql.dr.sdk.b.a(context, false, userId);
        	com.yql.dr.sdk.b.a(context, 1);
        }break;
        
        default:
        	Toast.makeText(context, R.string.task_nofound, Toast.LENGTH_LONG).show();
            break;
        }
    }
    
    public void closeOfferWalls(){
    	// e_2.a(context) is fetched twice, once for the null check and once to close. This runs
    	// whenever that call returns an object, whether or not type 23 was opened.
    	if(null != e_2.a(context)){
    		e_2.a(context).a();
    	}
        if(null != offerWallConnect){
        	offerWallConnect.close();
        }
    }
    
	public void openOfferWall(int type) {
		this.wallType = type;
		// The user id is read again on every open, so a changed id is used the next time a wall
		// opens.
		this.userId = AppUtils.getUserId(context);
		launchOfferWall(wallType);
	}
}

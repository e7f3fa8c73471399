/*
 * Holds the app's messaging and ad identifiers, the ad count, and every server endpoint, all built
 * from one base address.
 */
package wei.talktalk;

public class config {
    
    
    static final String SENDER_ID = "YOUR_SENDER_ID";

    static final String wei = "YOUR_SERVER_KEY";
    
    // 廣告 id
    static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    static final String AD_UNIT_ID2 = "YOUR_AD_UNIT_ID2";
    static final int total_ads_count = 6;
    
    // 伺服器位址, 可用 JVM 設定 talktalk.server 指到別台
    static final String SERVER = System.getProperty("talktalk.server", "http://talkserver.example");
    /**
     * Each endpoint below is this prefix plus a PHP script name. For example, a base B gives
     * B/talktalk3/register.php.
     */
    static final String SERVER_ck = SERVER + "/talktalk3/";
    static final String SERVER_register = SERVER_ck + "register.php";
    static final String SERVER_question = SERVER_ck + "question.php";
    static final String SERVER_question_return = SERVER_ck + "question_return.php";
    static final String SERVER_question_new = SERVER_ck + "question_new.php";
    static final String SERVER_question_main = SERVER_ck + "question_main.php";
    static final String SERVER_question_mainreceive = SERVER_ck + "question_mainreceive.php";
    static final String SERVER_question_continue = SERVER_ck + "question_continue.php";
    static final String SERVER_question_talkuserreceive = SERVER_ck + "question_talkuserreceive.php";
    static final String SERVER_question_detailreceive = SERVER_ck + "question_detailreceive.php";
    
    	static final String SERVER_question_open = SERVER_ck + "question_open.php";
    	static final String SERVER_question_this = SERVER_ck + "question_this.php";
    	static final String SERVER_question_repair = SERVER_ck + "question_repair.php";
    	static final String SERVER_question_violation = SERVER_ck + "question_violation.php";
    	
    	static final String SERVER_mytalk_main = SERVER_ck + "mytalk_main.php";
    	static final String SERVER_mytalk_receive = SERVER_ck + "mytalk_receive.php";
    	
    /**
     * The constant names here do not match the script names: talker_delete calls
     * question_delete.php and mytalk_date calls date.php.
     */
    static final String SERVER_talker_delete = SERVER_ck + "question_delete.php";
    static final String SERVER_violation = SERVER_ck + "violation.php";	
    static final String SERVER_mytalk_date = SERVER_ck + "date.php";

    /**
     * Unlike the other endpoints, the version script sits under /talktalk/ rather than
     * /talktalk3/.
     */
    static final String SERVER_talk_version
    =  SERVER + "/talktalk/talk_version.php";
    
}

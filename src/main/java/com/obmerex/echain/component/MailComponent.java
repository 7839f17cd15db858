/*
 * Sends plain-text mail over SMTP with the sender settings held by the WfPropertyManager
 * singleton, and reads the INBOX of a POP3 account into a map with one entry per message,
 * optionally flagging messages for deletion. Neither method throws. On failure each logs through
 * WfLog and prints the stack trace. sendMail then returns false, and receiveMail returns whatever
 * it had collected. main runs receiveMail once by hand and logs each entry.
 */
package com.obmerex.echain.component;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 接口名称：MailComponent.java 
 * <p>
 * 功能描述：邮件收发类
 * <p>
 */


public class MailComponent {
    
    
    /**
     * Returns true only when the message went through Transport without an exception. A null or
     * empty addressee or content returns false before any configuration is read.
     */
    public boolean sendMail(String sender,String addressee,String subject,String content){
        if(addressee == null || addressee.length() < 1 || content == null || content.length() < 1){
            return false;
        }
        // The sender address, account and SMTP host come from shared configuration. The sender
        // argument only supplies the display name shown beside fromAddr.
        String fromAddr = WfPropertyManager.getInstance().fromaddr;
        String fromName = sender;
        String username = WfPropertyManager.getInstance().username;
        String password = WfPropertyManager.getInstance().password;
        String smtp = WfPropertyManager.getInstance().smtp;
        try{
            Properties props=new Properties();
            props.put("mail.smtp.auth","true");
            props.put("mail.smtp.host",smtp);
            Authenticator auth=new PopupAuthenticator(username, password);
            Session session=Session.getInstance(props, auth);
            MimeMessage msg=new MimeMessage(session);
            msg.setFrom(new InternetAddress(fromAddr,fromName));
            // InternetAddress.parse accepts a comma-separated list, so one addressee string can
            // name several recipients.
            msg.setRecipients(Message.RecipientType.TO,InternetAddress.parse(addressee));
            msg.setSentDate(new Date());
            msg.setSubject(subject);
            // Every body gets a fixed notice line appended after a newline.
            msg.setText(content + "\n" + "<--------------------请勿直接回复该邮件----------------------->");
            Transport transport=session.getTransport("smtp");
            transport.connect(smtp,username,password);
            try{
                Transport.send(msg);
            }finally{
                transport.close();
            }
            return true;
        }
        catch (Exception e) 
        {
            WfLog.log(2,"====发送邮件失败====");
            e.printStackTrace();
            return false;
        }
    }
    /**
     * 
     * @param POP3Server
     * @param username
     * @param password
     * @param delSign 是否删除已读取的邮件
     * @return map<String,String> key==序号:emailSubject,value==emailFrom;
     */
    public Map receiveMail(String POP3Server,String username,String password,boolean delSign){
        // Entries are added as messages are read, so an exception part-way through returns the
        // entries gathered before it.
        Map hm = new HashMap();
        try{
            
            Properties props=new Properties();
            props.put("mail.smtp.auth","true");
            props.put("mail.smtp.host",POP3Server);
            Authenticator auth=new PopupAuthenticator(username, password);
            Session session=Session.getInstance(props, auth);
            Store store=session.getStore("pop3");
            store.connect(POP3Server,username,password);
            try{
                Folder folder=store.getFolder("INBOX");
                // The folder must be opened READ_WRITE so the DELETED flag can be set when delSign
                // is true.
                folder.open(Folder.READ_WRITE);
                try{
                    Message[] message=folder.getMessages();
                    for(int i=0;i<message.length;i++){
                        InternetAddress[] address=(InternetAddress[])((MimeMessage)message[i]).getFrom();
                        String from=address[0].getAddress();
                        String subject=((MimeMessage)message[i]).getSubject();
                        // The 1-based position is prefixed so that messages with the same subject
                        // keep separate entries. For example, the third message with subject
                        // Report gives the key 3:Report. HashMap keeps no order, so iterating the
                        // result does not follow message position.
                        hm.put((i+1)+":"+subject,from);
                        if(delSign)
                            message[i].setFlag(Flags.Flag.DELETED,true);
                    }
                    // Closing with true expunges the messages flagged above. The finally block
                    // closes without expunging only when this line was not reached.
                    folder.close(true);
                }finally{
                    if(folder.isOpen())
                        folder.close(false);
                }
            }finally{
                store.close();
            }
            
        }
        catch (Exception e) 
        {
            WfLog.log(2,"====接收邮件失败====");
            e.printStackTrace();
        }
        return hm;
      
    }
    
    /**
     * Logs each entry as from and subject, where subject is the index:subject key built by
     * receiveMail. Passing false leaves the mailbox unchanged.
     */
    public static void main(String[] args){
        MailComponent mc = new MailComponent();
        Map hm = mc.receiveMail("pop.163.com", "mailuser", "PASSWORD", false);
        Iterator it = hm.keySet().iterator();
        String subject;
        String from;
        while(it.hasNext()){
            subject = (String)it.next();
            from = (String)hm.get(subject);
            WfLog.log(2,"from=="+from+";  subject=="+subject);
        }
    }

}

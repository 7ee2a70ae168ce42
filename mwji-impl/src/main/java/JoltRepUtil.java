/*
 * Generates a repository text file named jrepository in the working directory from a C header of
 * field definitions. The file starts with the fixed defaultjolt text, then one package line
 * listing the named services. For each service it then writes an add SVC line followed by
 * parameter lines built from fields parsed out of the header. main reads the header line by line
 * and hands each line to compile, which returns the regex groups (name, ID, type) or null when the
 * line does not match. Duplicate fields are filtered through two hashtables shared across all
 * services.
 */
import java.io.RandomAccessFile;
import java.util.Hashtable;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class JoltRepUtil {

    /**
     * Written verbatim at the start of every generated file. A line ending in backslash plus CR LF
     * continues its entry onto the next tab-indented parameter line, and the last parameter of an
     * entry ends in plain CR LF.
     */
    private static String defaultjolt="#!JOLT1.0\r\n"
    +"add SVC/.NUMRECS:vs=1:ex=0:bt=FML32:\\\r\n"
    +"\tbp:pn=NRECS:pt=integer:pf=33554435:pa=rd:ep:\\\r\n"
    +"\tbp:pn=STATLIN:pt=string:pf=167772163:pa=rd:ep:\r\n"
    +"add SVC/.GETREC:vs=1:ex=0:bt=FML32:\\\r\n"
    +"\tbp:pn=REPNAME:pt=string:pf=167772161:pa=wr:ep:\\\r\n"
    +"\tbp:pn=REPVALUE:pt=string:pf=167772162:pa=rd:ep:\\\r\n"
    +"\tbp:pn=STATLIN:pt=string:pf=167772163:pa=rd:ep:\r\n"
    +"add SVC/.GETSVC:vs=1:ex=0:bt=FML32:\\\r\n"
    +"\tbp:pn=REPNAME:pt=string:pf=167772161:pa=wr:ep:\\\r\n"
    +"\tbp:pn=REPVALUE:pt=string:pf=167772162:pa=rd:ep:\\\r\n"
    +"\tbp:pn=STATLIN:pt=string:pf=167772163:pa=rd:ep:\r\n"
    +"add SVC/.ADDREC:vs=1:ex=0:bt=FML32:\\\r\n"
    +"\tbp:pn=REPVALUE:pt=string:pf=167772162:pa=wr:ep:\\\r\n"
    +"\tbp:pn=STATLIN:pt=string:pf=167772163:pa=rd:ep:\r\n"
    +"add SVC/.DELREC:vs=1:ex=0:bt=FML32:\\\r\n"
    +"\tbp:pn=REPNAME:pt=string:pf=167772161:pa=wr:ep:\\\r\n"
    +"\tbp:pn=STATLIN:pt=string:pf=167772163:pa=rd:ep:\r\n"
    +"add SVC/.GETKEYS:vs=1:ex=1:bt=FML32:\\\r\n"
    +"\tbp:pn=PATTERN:pt=string:pf=167772164:pa=wr:ep:\\\r\n"
    +"\tbp:pn=NRECS:pt=integer:pf=33554435:pa=rd:ep:\\\r\n"
    +"\tbp:pn=REPNAME:pt=string:pf=167772161:po=0:pa=rd:ep:\r\n"
    +"add SVC/.GETALL:vs=1:ex=0:bt=FML32:\\\r\n"
    +"\tbp:pn=PATTERN:pt=string:pf=167772164:pa=wr:ep:\\\r\n"
    +"\tbp:pn=NRECS:pt=integer:pf=33554435:pa=rd:ep:\\\r\n"
    +"\tbp:pn=REPVALUE:pt=string:pf=167772162:po=0:pa=rd:ep:\r\n"
    +"add SVC/.FLUSHCACHE:vs=1:ex=0:bt=FML32:\\\r\n"
    +"\tbp:pn=REPNAME:pt=string:pf=167772161:po=200:pa=wr:ep:\r\n"
    +"add SVC/.GARBAGECOLLECT:vs=1:ex=0:bt=FML32:\\\r\n"
    +"\tbp:pn=STATLIN:pt=string:pf=167772163:pa=rd:ep:\r\n"
    +"add SVC/INQUIRY:vs=1:ex=1:bt=FML:\\\r\n"
    +"\tbp:pn=ACCOUNT_ID:pt=integer:pf=33554436:pa=wr:ep:\\\r\n"
    +"\tbp:pn=SBALANCE:pt=string:pf=167772164:pa=rd:ep:\\\r\n"
    +"\tbp:pn=STATLIN:pt=string:pf=167772163:pa=rd:ep:\\\r\n"
    +"\tbp:pn=FORMNAM:pt=string:pf=167772165:pa=rd:ep:\r\n"
    +"add SVC/WITHDRAWAL:vs=1:ex=1:bt=FML:\\\r\n"
    +"\tbp:pn=ACCOUNT_ID:pt=integer:pf=33554436:pa=wr:ep:\\\r\n"
    +"\tbp:pn=SAMOUNT:pt=string:pf=167772166:pa=wr:ep:\\\r\n"
    +"\tbp:pn=SBALANCE:pt=string:pf=167772164:pa=rd:ep:\\\r\n"
    +"\tbp:pn=STATLIN:pt=string:pf=167772163:pa=rd:ep:\\\r\n"
    +"\tbp:pn=FORMNAM:pt=string:pf=167772165:pa=rd:ep:\r\n"
    +"add SVC/DEPOSIT:vs=1:ex=1:bt=FML:\\\r\n"
    +"\tbp:pn=ACCOUNT_ID:pt=integer:pf=33554436:pa=wr:ep:\\\r\n"
    +"\tbp:pn=SAMOUNT:pt=string:pf=167772166:pa=wr:ep:\\\r\n"
    +"\tbp:pn=SBALANCE:pt=string:pf=167772164:pa=rd:ep:\\\r\n"
    +"\tbp:pn=BALANCE:pt=float:pf=100663303:pa=rd:ep:\\\r\n"
    +"\tbp:pn=STATLIN:pt=string:pf=167772163:pa=rd:ep:\\\r\n"
    +"\tbp:pn=FORMNAM:pt=string:pf=167772165:pa=rd:ep:\r\n"
    +"add SVC/TRANSFER:vs=1:ex=1:bt=FML:\\\r\n"
    +"\tbp:pn=ACCOUNT_ID:pt=integer:pf=33554436:po=2:pa=wr:ep:\\\r\n"
    +"\tbp:pn=SAMOUNT:pt=string:pf=167772166:pa=wr:ep:\\\r\n"
    +"\tbp:pn=SBALANCE:pt=string:pf=167772164:po=2:pa=rd:ep:\\\r\n"
    +"\tbp:pn=STATLIN:pt=string:pf=167772163:pa=rd:ep:\\\r\n"
    +"\tbp:pn=FORMNAM:pt=string:pf=167772165:pa=rd:ep:\r\n"
    +"add PKG/BANKAPP:INQUIRY:DEPOSIT:WITHDRAWAL:TRANSFER:\r\n"
    +"add SVC/TOUPPER:vs=1:ex=1:bt=STRING:\\\r\n"
    +"\tbp:pn=STRING:pt=string:pf=167772161:pa=rw:ep:\r\n";

    public static void main(String[] args) throws Exception {
        Hashtable fieldNameTable=new Hashtable();
        Hashtable fieldIDTable=new Hashtable();

        // Needs the header path, the package name and at least one service name; otherwise it
        // prints usage and exits with status 1.
        if(args.length < 3){
            System.err.println("Usage: java JoltRepUtil FLDHEADFILE PACKAGE SERVICEs\u3000");
            System.err.println("Like: java JoltRepUtil /etc/boss.flds.h MWSVC\u3000MWSVCCRM1 ...\u3000");
            System.exit(1);
        }
        System.out.println("FLDHEADFILE:"+args[0]);
        System.out.println("PACKAGE:"+args[1]);
        System.out.print("SERVICEs:");
        for(int i = 2; i < args.length; i++){
            System.out.print(args[i]+":");
        }
        System.out.println("");

        RandomAccessFile fldHeadFile = new RandomAccessFile(args[0],"r");
        // Opened read-write and truncated to zero length, so each run replaces any earlier
        // jrepository file instead of appending to it.
        RandomAccessFile repFile = new RandomAccessFile("jrepository","rw");
        repFile.setLength(0);
        System.out.println("new jrepository...");
        repFile.write(defaultjolt.getBytes());
        // Every name gets a trailing colon: package P with services S1 and S2 gives "add
        // PKG/P:S1:S2:" followed by CR LF.
        repFile.write(("add PKG/"+args[1]+":").getBytes());
        for(int i = 2; i < args.length; i++){
            repFile.write((args[i]+":").getBytes());
        }
        repFile.write("\r\n".getBytes());


        // Collects the parameter lines; it is never cleared, so whatever it holds after the first
        // service is written again for each later service.
        StringBuffer sb = new StringBuffer();
        JoltRepUtil jru = new JoltRepUtil();
        int i = 2;
        while(i < args.length) {
            System.out.println("add SVC/"+args[i]);
            repFile.write(("add SVC/"+args[i]+":bt=FML32:ex=1:BT=FML32:vs=6:\\\r\n").getBytes());
            String fieldstr="";
            String regularExpression="";
            // Reads until the end of the header file. The file pointer is not rewound between
            // services, so only the first pass reads lines; later passes start at the end and
            // write the same sb content.
            while ((fieldstr = fldHeadFile.readLine()) != null) {
                //#define BRS_COMPID ((FLDID32)10000) /* number: 1 type: long */
                regularExpression="[^(#define+?)](\\w+?)\\s+?\\(\\(FLDID32\\)(\\w+?)\\)\\s+?/\\*\\snumber:\\s+?\\w+?\\s+?type:\\s+?(\\w+?)(?=\\s+?)" ;
                // Traced with the sample line above, the match gives name BRS_COMPID, ID 10000 and
                // type long, which becomes a tab followed by
                // "bp:pn=BRS_COMPID:po=0:pf=10000:pt=long:pa=rw:ep:" and the line ending.
                String[] fields=jru.compile(fieldstr,regularExpression);
    
                // Four slots are slot 0 plus three capture groups; a line that does not match
                // gives null and is skipped without a message.
                if(fields!=null && fields.length==4) {
                    // A field is added when either its name or its ID is new; the warning appears
                    // only when both have been seen before.
                    if(fieldNameTable.get(fields[1])==null || fieldIDTable.get(fields[2])==null){
                        fieldNameTable.put(fields[1],"occur");
                        fieldIDTable.put(fields[2],"occur");
                        // Adds the backslash continuation unless this line ended the file, in
                        // which case the entry closes with plain CR LF.
                        if(fldHeadFile.getFilePointer() != fldHeadFile.length()){
                            sb.append("\tbp:pn="+fields[1]+":po=0:pf="+fields[2]+":pt="+fields[3]+":pa=rw:ep:\\\r\n");
                        }
                        else{
                            sb.append("\tbp:pn="+fields[1]+":po=0:pf="+fields[2]+":pt="+fields[3]+":pa=rw:ep:\r\n");
                        }
                    } 
                    else{
                        System.out.println("WARN:重复字段"+fields[1]+":"+fields[1]);
                    }
                }
            }
            // 最后一个字段之后若还有其他行，去掉其续行符
            if(sb.length() > 2 && sb.charAt(sb.length() - 3) == '\\'){
                sb.deleteCharAt(sb.length() - 3);
            }
            // getBytes() with no argument encodes with the platform default charset, as do the
            // other writes to this file.
            repFile.write(sb.toString().getBytes());
            i++;
        }
        fldHeadFile.close();
        repFile.close();
    }


    /*
    *input 要处理的输入值
    *regularExpression 正则
    *return to string array 正则匹配的分组
    */
    public String[] compile(String input,String regularExpression){
        // Compiles the expression with the Perl5 engine on every call and returns the groups of
        // the first match in input. Slot 0 stays null and slots 1 onward hold the capture groups,
        // so the array length equals the group count including the whole match. Returns null when
        // nothing matches.
        Pattern pattern = null;
        String[] f=null;
        PatternCompiler compiler = new Perl5Compiler(); 
        PatternMatcher matcher = new Perl5Matcher();
    
        try { 
            pattern = compiler.compile(regularExpression); 
        } catch (MalformedPatternException e) { 
            System.err.println(e.getMessage());
            // A bad expression ends the whole program with status 1 instead of returning to the
            // caller.
            System.exit(1);
        }

        PatternMatcherInput pminput = new PatternMatcherInput(input);
        // contains accepts a match that starts anywhere in the line, not only at its first
        // character.
        if(matcher.contains(pminput,pattern)) { 
            MatchResult result = matcher.getMatch(); 
            int groups=result.groups();
            f = new String[groups];
            // Starts at 1, leaving f[0] null; main reads only indices 1 to 3.
            for(int group=1;group<groups;group++) {
                f[group]=result.group(group);
            }
            return(f);
        }
    
        return(f);
    }
}

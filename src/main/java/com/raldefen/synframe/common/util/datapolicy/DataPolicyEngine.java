/*
 * Rewrites SQL text to apply row-level data policies: each table in a SELECT's table list whose
 * upper-cased name has a policy is replaced by a derived table "(select * from T WHERE condition)
 * alias". Conditions may contain @-prefixed system variables, which are filled in from the current
 * thread's user info held by ClientInfoFilter. The public addPolicy fetches the policy map and
 * hands it to the private addPolicy. That method splits the statement around each "(select" and
 * recurses into subquery bodies. It then walks the table lists with the regex patterns below,
 * keeping a FROM-found flag that carries across segments.
 */
package com.raldefen.synframe.common.util.datapolicy;

import com.raldefen.synframe.common.util.clientinfo.ClientInfoFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>标题: SQL语句处理类 </p>
 * <p>描述：该类负责对SQL语句加行级 数据策略处理</p>
 * 已提供的系统变量:
 *  LOGIN_DEPT_ID       当前操作员所属部门ID
 *  LOGIN_DEPT_NAME     当前操作员所属部门名称
 *  LOGIN_ORG_ID        当前操作员所属机构ID
 *  LOGIN_ORG_NAME      当前操作员所属机构名称
 *  LOGIN_STATION_ID    当前操作员所属岗位ID
 *  LOGIN_STATION_NAME  当前操作员所属岗位名称
 *  LOGIN_USER_ID       当前操作员ID
 *  LOGIN_USER_LOGID    当前操作员登录帐号
 *  LOGIN_USER_NAME     当前操作员姓名
 */
public final class DataPolicyEngine {

	/**
	 * Only static members are used; no instance is ever created.
	 */
	private DataPolicyEngine(){
	}

	private static final Logger LOG = LoggerFactory.getLogger(DataPolicyEngine.class);
	//提取标识“UNION” “UNION ALL”“MINUS”“INTERSECT”用的正则表达式
	private static final String REGEX_SQL_UNITE="((\\)|\\s+)[uU][nN][iI][oO][nN](\\s+|(?=\\()))|((\\)|\\s+)[uU][nN][iI][oO][nN]\\s+[aA][lL][lL](\\s+|(?=\\()))|((\\)|\\s+)[mM][iI][nN][uU][sS](\\s+|(?=\\()))|((\\)|\\s+)[iI][nN][tT][eE][rR][sS][eE][cC][tT](\\s+|(?=\\()))";
	//提取表名结束标识用的正则表达式
	private static final String REGEX_TABLE_END="((\\)|\\s)[wW][hH][eE][rR][eE](\\s+|(?=\\()))|((\\)|\\s)[gG][rR][oO][uU][pP]\\s+[bB][yY](\\s+|(?=\\()))|((\\)|\\s)[hH][aA][vV][iI][nN][gG](\\s+|(?=\\()))|((\\)|\\s)[oO][rR][dD][eE][rR]\\s+[bB][yY](\\s+|(?=\\()))|((\\)|\\s+)[fF][oO][rR]\\s+[uU][pP][dD][aA][tT][eE](\\s+|(?=\\()))|((\\)|\\s+)[uU][nN][iI][oO][nN](\\s+|(?=\\()))|((\\)|\\s+)[uU][nN][iI][oO][nN]\\s+[aA][lL][lL](\\s+|(?=\\()))|((\\)|\\s+)[mM][iI][nN][uU][sS](\\s+|(?=\\()))|((\\)|\\s+)[iI][nN][tT][eE][rR][sS][eE][cC][tT](\\s+|(?=\\()))";
	//提取表名分隔符用的正则表达式
	private static final String REGEX_TABLE_SEPARATOR="(\\s*,\\s*)|((\\)|\\s+)[lL][eE][fF][tT]\\s+[jJ][oO][iI][nN](\\s+|(?=\\()))|((\\)|\\s+)[lL][eE][fF][tT]\\s+[oO][uU][tT][eE][rR]\\s+[jJ][oO][iI][nN](\\s+|(?=\\()))|((\\)|\\s+)[jJ][oO][iI][nN]\\s+(?!(\\s|[(])))|((\\)|\\s+)[iI][nN][nN][eE][rR]\\s+[jJ][oO][iI][nN](\\s+|(?=\\()))|((\\)|\\s+)[rR][iI][gG][hH][tT]\\s+[jJ][oO][iI][nN](\\s+|(?=\\()))|((\\)|\\s+)[rR][iI][gG][hH][tT]\\s+[oO][uU][tT][eE][rR]\\s+[jJ][oO][iI][nN](\\s+|(?=\\()))|((\\)|\\s+)[fF][uU][lL][lL]\\s+[jJ][oO][iI][nN](\\s+|(?=\\()))|((\\)|\\s+)[fF][uU][lL][lL]\\s+[oO][uU][tT][eE][rR]\\s+[jJ][oO][iI][nN](\\s+|(?=\\()))|((\\)|\\s+)[oO][nN]\\s*)|"
			+REGEX_SQL_UNITE;

	//提取 第一个Select标识用的正则表达式
	private static Pattern patternFirstKeySelect=Pattern.compile("\\A(\\s*|\\()\\s*[sS][eE][lL][eE][cC][tT][\\s|?=\\(|*]");

	//查找子查询用的正则表达式--加左括号
	private static Pattern patternSubSelect=Pattern.compile("(?!\\A)\\(\\s*[sS][eE][lL][eE][cC][tT][\\s|?=\\(|*]");

	//提取表名标识用的正则表达式
	private static Pattern patternTableName=Pattern.compile("[a-zA-Z_.0-9]+");

	//提取表名结束标识用的正则表达式
	private static Pattern patternTableEnd=Pattern.compile(REGEX_TABLE_END);

	//提取表名分隔符用的正则表达式
	private static Pattern patternTableSeparator=Pattern.compile(REGEX_TABLE_SEPARATOR);

	//提取 “from”标识、“update”标识、“delete”标识用的正则表达式
	private static Pattern patternTableFrom=Pattern.compile("((\\s+|[*])[fF][rR][oO][mM](\\s+|(?=\\()))|(\\b[uU][pP][dD][aA][tT][eE]\\s+(?!(\\s|[(])))|(\\b[dD][eE][lL][eE][tT][eE]\\s+(?!(\\s|[(])))|([dD][eE][lL][eE][tT][eE]\\s+[fF][rR][oO][mM]\\s+(?!(\\s|[(])))");

	//提取标识“UNION” “UNION ALL”“MINUS”“INTERSECT”用的正则表达式
	private static Pattern patternSQLUnite=Pattern.compile(REGEX_SQL_UNITE);

	//[key, patternString]数据对
	// key:系统变量 patternString：变量模式
	private static Map<String, Pattern> paramKeyPattern=new HashMap<String, Pattern>();
	//[变量,中文名称]数据对
	private static Map<String, String> sysParamKeys;
	static {
		// A TreeMap keeps the keys sorted, which fixes the order in which replaceSysParam
		// substitutes variables.
		sysParamKeys=new TreeMap<String, String>();
		sysParamKeys.put("@LOGIN_DEPT_ID", "当前操作员所属部门ID");
		sysParamKeys.put("@LOGIN_DEPT_NAME", "当前操作员所属部门名称");
		sysParamKeys.put("@LOGIN_ORG_ID", "当前操作员所属机构ID");
		sysParamKeys.put("@LOGIN_ORG_NAME", "当前操作员所属机构名称");
		sysParamKeys.put("@LOGIN_STATION_ID", "当前操作员所属岗位ID");
		sysParamKeys.put("@LOGIN_STATION_NAME", "当前操作员所属岗位名称");
		sysParamKeys.put("@LOGIN_USER_ID", "当前操作员ID");
		sysParamKeys.put("@LOGIN_USER_LOGID", "当前操作员登录帐号");
		sysParamKeys.put("@LOGIN_USER_NAME", "当前操作员姓名");
		sysParamKeys.put("@LOGIN_PDEPT_CODE", "当前操作员所属父部门编码");
		sysParamKeys.put("@LOGIN_DEPT_CODE", "当前操作员所属部门编码");
		sysParamKeys.put("@LOGIN_DEPT_CLASS", "当前登录用户的所属部门类型");
		sysParamKeys.put("@LOGIN_DEPT_SORT", "当前登录用户的所属部门类别");
		sysParamKeys.put("@SUB_DEPT_CODE_4", "当前操作员所属部门编码前4位");
		sysParamKeys.put("@SUB_DEPT_CODE_6", "当前操作员所属部门编码前6位");
		sysParamKeys.put("@SUB_DEPT_CODE_8", "当前操作员所属部门编码前8位");

		// Each key is compiled once and matches case-insensitively, so "@login_dept_id" is
		// replaced too. The keys hold only '@', letters, digits and '_', which the regex takes
		// literally.
		Iterator<String> i=sysParamKeys.keySet().iterator();
		while(i.hasNext()) {
			String key=i.next();
			paramKeyPattern.put(key, Pattern.compile(key, Pattern.CASE_INSENSITIVE));
		}
	}

	/**
	 * 获取与变量的值名key对应的值
	 * @param key 变量名
	 * @return 名key对应的值
	 */
	public static Object getSysParam(String key){
		// Without a user info map for the current thread the result is null.
		Map<String,Object>  threadLocalObj = ClientInfoFilter.getUserInfoMap();
		Object value=null;
		if(threadLocalObj!=null){
			if(threadLocalObj.containsKey(key)){
				value=threadLocalObj.get(key);
			}
			// The three SUB_DEPT keys are always derived from the "@LOGIN_DEPT_CODE" entry, which
			// is read as a String, and this replaces any stored entry under the same key.
			String deptCode =(String) threadLocalObj.get("@LOGIN_DEPT_CODE");
			//截取部门编码的前4位
			if("@SUB_DEPT_CODE_4".equals(key)){
				value =subDeptCode(deptCode,"@SUB_DEPT_CODE_4");
			}
			//截取部门编码的前6位
			if("@SUB_DEPT_CODE_6".equals(key)){
				value=subDeptCode(deptCode,"@SUB_DEPT_CODE_6");
			}
			//截取部门编码的前8位
			if("@SUB_DEPT_CODE_8".equals(key)){
				value=subDeptCode(deptCode,"@SUB_DEPT_CODE_8");
			}
		}
		return value;
	}

	/**
	 * 按变量标识末尾的位数截取部门编码
	 * @param deptCode 登录操作员部门编码
	 * @param loginDeptCode 对应的变量标识
	 * @return 截取后的部门编码，部门编码为空时返回null
	 */
	private static Object subDeptCode(String deptCode ,String loginDeptCode){
		Object value=null;
		try{
		if(StringUtils.isNotBlank(deptCode)){
			// The prefix length is parsed from the key's trailing "_n". For example,
			// "@SUB_DEPT_CODE_6" on "11010203" gives "110102", and on a shorter code the whole code.
			// A blank department code gives null.
			String[] loginDeptCodeStrArray=loginDeptCode.split("_");
			Integer subIndex=Integer.parseInt(loginDeptCodeStrArray[loginDeptCodeStrArray.length-1]);
			value =deptCode.substring(0,Math.min(subIndex,deptCode.length()));
		}
		}catch(NumberFormatException e){
			// A key whose last '_' part is not a number ends up here, and null is returned.
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * 检查数据策略中是否包含指定的系统变量
	 * @param key 系统变量名称
	 * @return true/false
	 */
	public static boolean containsKey(String key) {
	    // Keys carry the leading '@', so containsKey("LOGIN_USER_ID") is false while
	    // containsKey("@LOGIN_USER_ID") is true.
	    return sysParamKeys.containsKey(key);
	}

	/**
	 * 获得系统参数变量名与其中文名称对应列表
	 * @return 系统参数变量名与其中文名称对应列表
	 */
	public static Map<String, String> getSysParamKeys() {
	    // Returns the static map itself, so a caller's changes affect containsKey and
	    // replaceSysParam.
	    return sysParamKeys;
	}


	/**
	 * Merges policy rows (maps with OBJNAME and WHERESQL) per object name with OR. For example,
	 * rows (EMP, a=1) and (EMP, b=2) give EMP -> "( a=1 )  OR ( b=2 ) ". Names are kept as given,
	 * while addPolicy looks up upper-cased table names.
	 */
	public static Map uniteDataPolicy(List policy){
	    Map<String, String> userDataPolicy=new HashMap<String, String>();
	    Iterator i=policy.iterator();
	    while (i.hasNext()){
	        Map map=(Map)i.next();
	        String objName=(String) map.get("OBJNAME");
	        String whereSql=(String)map.get("WHERESQL");
	        if (userDataPolicy.containsKey(objName)) {
	            userDataPolicy.put(objName,
	                    userDataPolicy.get(objName) + " OR ( " + whereSql + " ) ");
	        } else {
	            userDataPolicy.put(objName, "( " + whereSql + " ) ");
	        }
	    }

	    return userDataPolicy;
	}

	/**
	 * 根据登录用户信息，替换Sql中的系统变量，系统变量需以@开始<br>
	 * 目前已提供的系统变量说明：<br>
	 * LOGIN_DEPT_ID       当前操作员所属部门ID<br>
	 * LOGIN_DEPT_NAME     当前操作员所属部门名称<br>
	 * LOGIN_ORG_ID        当前操作员所属机构ID<br>
	 * LOGIN_ORG_NAME      当前操作员所属机构名称<br>
	 * LOGIN_STATION_ID    当前操作员所属岗位ID<br>
	 * LOGIN_STATION_NAME  当前操作员所属岗位名称<br>
	 * LOGIN_USER_ID       当前操作员ID<br>
	 * LOGIN_USER_LOGID    当前操作员登录帐号<br>
	 * LOGIN_USER_NAME     当前操作员姓名<br>
	 * LOGIN_DEPT_CODE     当前操作员所属部门编码<br>
	 * SUB_DEPT_CODE_4     当前操作员所属部门编码前4位；<br>
	 * SUB_DEPT_CODE_6     当前操作员所属部门编码前6位；<br>
	 * SUB_DEPT_CODE_8     当前操作员所属部门编码前8位；<br>
	 *
	 * @param sql Sql语句
	 * @return 替换后的Sql语句
	 */
	public static String replaceSysParam(String sql) {

	    Matcher mat=null;
	    Pattern pat=null;

	    String value;
	    // The variable scan is skipped entirely when the text has no '@'.
	    if (sql.indexOf('@')>=0) {
	        Iterator<String> i=sysParamKeys.keySet().iterator();
	        while (i.hasNext()) {
	            String key=i.next();
	            // Values must be Strings. A variable whose value is null is left in the SQL as
	            // written.
	            value=(String)getSysParam(key);
	            if (value!=null) {
	                pat=paramKeyPattern.get(key);
	                mat=pat.matcher(sql);
	                // Quotes are doubled first, then quoteReplacement keeps '$' and '\' literal in
	                // replaceAll. For example, "name='@LOGIN_USER_NAME'" with the value O'Neil
	                // becomes "name='O''Neil'".
	                sql=mat.replaceAll(Matcher.quoteReplacement(escapeSqlLiteral(value)));
	            }
	        }

	        return sql;
	    } else {
	        return sql;
	    }

	}

	/**
	 * 将变量值中的单引号转义为两个单引号，使其作为SQL字符串常量的内容
	 * @param value 变量值
	 * @return 转义后的变量值
	 */
	private static String escapeSqlLiteral(String value) {
	    return value.replace("'", "''");
	}

	/**
	 * 根据已提供的数据策略，处理SQL语句<br>
	 * @param sql Sql语句
	 * @return 加入数据策略后的新Sql语句
	 * @throws SQLException
	 */
	public static String addPolicy(String sql) throws SQLException {
	    LOG.debug("SourceSQL: "+sql);

	    String policySql = null;
	    // The map of policy type "1" is keyed by upper-case table name, with the WHERE condition
	    // as the value.
	    Map<String, String> dataPolicy = ClientInfoFilter.getAutoPolicyMapOfType("1");
	    if (dataPolicy!=null && !dataPolicy.isEmpty()){
	        LOG.debug("DataPolicy: "+dataPolicy);
	        policySql=addPolicy(sql,dataPolicy);
	    }
	    // The private addPolicy never returns null, so null here means no policy map was present
	    // or it was empty.
	    if(policySql==null)
	    {
	        LOG.debug("policySQL: 未启用数据策略。");
	        return sql;
	    }
	    LOG.debug("policySQL: "+policySql);
	    return policySql;

	}

	/**
	 * 根据已提供的数据策略，处理SQL语句<br>
	 * @param sql Sql语句
	 * @param dataPolicyMap 数据策略集合
	 * @return 加入数据策略后的新Sql语句
	 *
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	private static String addPolicy(String sql, Map dataPolicyMap)
	    throws SQLException {

	    String policySql = ""; //加入数据策略后的Sql语句

	    String lastMatcherGroup=""; //上一次查找到的“From”或表分隔符标识
	    // One matcher is reused through reset for every table area.
	    Matcher matcher_TableName=patternTableName.matcher("");//提取表名用的正则表达式Matcher
	    //创建一个List记录SQL语句中的子查询语句
	    List<String> subSqlList=new ArrayList<String>();
	    //去掉SQL中的注释：每对/**/之间的内容都是注释
	    sql=sql.replaceAll("/\\*.*?\\*/", "");
	    //去掉SQL回车，替换成空格，并去SQL 2端的空格
	    sql=sql.replaceAll("\n", " ").trim();

	    // beginIndex marks the start of the not-yet-split text. endIndex is reused later as the
	    // end of a table area.
	    int beginIndex=0;
	    int preIndex=0;
	    int endIndex=sql.length();
	    //循环找出子查询
	    Matcher matcher=patternSubSelect.matcher(sql);
	    // Split the statement into segments around every "(select". Segments alternate: outer text
	    // up to and including the '(', then the subquery body up to its matching ')', which begins
	    // the next outer segment. For example, "select a from t where x in (select b from u)" gives
	    // ["select a from t where x in (", "select b from u", ")"].
	    while (matcher.find(beginIndex)) {
	    	//0---找到的‘(’
	        subSqlList.add(sql.substring(beginIndex, matcher.start()+1));
	        // 取select语句缩进的结束位置,是从开始查找的位置算起的

	        endIndex=getSubSelectEndIndex(sql.substring(matcher.start()+1));
	        // getSubSelectEndIndex gets only the text after the '(', so its result is relative to
	        // this index. Searching resumes after the closing ')', which keeps nested subqueries
	        // inside the body segment for the recursive call.
	        int subSBeginIndex=matcher.start()+1;//子查询起始索引
	        //1--找到的select --- ) 最后的部分
	        if (endIndex>0) {
	            subSqlList.add(sql.substring(subSBeginIndex, subSBeginIndex+endIndex));
	            beginIndex=(subSBeginIndex+endIndex);//下次查询的起始索引
	        } else {
	            beginIndex=sql.length();
	        }
	    }
	    //2--截取最后的部分
	    subSqlList.add(sql.substring(beginIndex));

	    // Logs each segment for tracing.
	    for (int i=0; i<subSqlList.size(); i++) {
	        LOG.debug(subSqlList.get(i));
	    }
	    matcher=patternTableFrom.matcher("");//提起“From”用的正则表达式Matcher
	    // The unanchored find at 323 only looks at the very start of the statement, because of \A.
	    Matcher matcher_FirstKeySelect=patternFirstKeySelect.matcher("");
	    // The outer segments of a SELECT are all scanned, since its FROM list or a later query may
	    // follow a subquery. Those of an UPDATE or DELETE are kept unchanged.
	    boolean isSelectSql=patternFirstKeySelect.matcher(sql).find();
	    // fromFound, tableIndex and tableEndIndex persist across segments so that a table list
	    // interrupted by a derived-table subquery can be resumed in the next outer segment.
	    boolean fromFound=false;//是否已找到“From”标识，找到后开始按表分隔符分析表
	    int tableIndex=0;//记录分析Table时的索引位置。
	    int tableEndIndex=-1;//记录分析Table时，一个Table标识分析结束的索引位置（where ，order by group by 等标识的位置）
	    int listSize=subSqlList.size();
	    for (int i=0; i<listSize; i++) {
	        String sqlSegment=subSqlList.get(i);
	        policySql="";
	        // reset keeps any pattern set by usePattern, so a table list carried over from the
	        // previous segment is scanned with the separator pattern.
	        matcher=matcher.reset(sqlSegment);
	        LOG.debug("SQL语句片段："+sqlSegment);
	        matcher_FirstKeySelect=matcher_FirstKeySelect.reset(sqlSegment);
	        boolean isSelectBegin = matcher_FirstKeySelect.find();
	        if (isSelectBegin || isSelectSql) {
			   // A later segment that begins with SELECT is a subquery body. It is processed by a
			   // recursive call, so subqueries nested inside it and its own FROM list are handled
			   // there.
			   if (isSelectBegin && i > 0) {
                    subSqlList.set(i, addPolicy(sqlSegment,dataPolicyMap));
                    continue;
	            }
	            // Offsets are per segment. preIndex marks the first character of this segment not
	            // yet copied into policySql.
	            tableIndex=0;
	            preIndex=0;
	            //查找表的结束标识
	            if (fromFound) {
	                // A carried-over table list ends at this segment's first WHERE, GROUP BY,
	                // HAVING, ORDER BY, FOR UPDATE or set operator, or else at the segment end.
	                tableEndIndex=getTableEndIndex(sqlSegment, tableIndex);
	                if (tableEndIndex==-1) {
	                    tableEndIndex=sqlSegment.length();
	                }
	            }
	            // In the first state the matcher looks for FROM. After a FROM it looks for
	            // separators, and each separator closes the table area that started at tableIndex.
	            while (matcher.find(tableIndex)){
	                lastMatcherGroup=matcher.group();
	                if (!fromFound) {
	                    fromFound=true;
	                    tableIndex=matcher.end();
	                    tableEndIndex=getTableEndIndex(sqlSegment, tableIndex);
	                    if (tableEndIndex==-1) {
	                        tableEndIndex=sqlSegment.length();
	                    }
	                    matcher.usePattern(patternTableSeparator);
	                    matcher=matcher.reset();
	                    continue;
	                }
	                // A separator found past the end marker does not extend the area, since the
	                // area is clipped at tableEndIndex.
	                endIndex= Math.min(matcher.start(), tableEndIndex);
	                if (tableIndex<endIndex) {
	                    //分析产生的列表的位置
	                    String tableArea=sqlSegment.substring(tableIndex, endIndex);
	                    // 判断表域的第一个字符是否是")"
	                    if (")".equals(String.valueOf(tableArea.trim().charAt(0)))) {
	                        LOG.debug(tableArea+"  估算不会含有表名,跳过，没有处理。");
	                    } else if (tableIndex<tableEndIndex) {
	                        //从表域 中提取表名
	                        matcher_TableName.reset(tableArea);
	                        if (matcher_TableName.find()){
	                            //将第一个组匹配的结果赋值给tableName
	                            String tableName=matcher_TableName.group();
	                            String tableAlias;
	                            // The Oracle TABLE(...) collection form is not a table name and is
	                            // left alone.
	                            if ("TABLE".equalsIgnoreCase(tableName)) {
	                                LOG.debug(tableName+"  oracle对数据集的转换处理，本过程忽略");
	                            } else {
	                                // tableIndex now points at the table name itself, so text
	                                // before it is kept in the output.
	                                tableIndex += matcher_TableName.start();
	                                LOG.debug("  分析出的表名："+tableName);
	                                LOG.debug("  分析出的表名索引位置："+tableIndex);
	                                // The next identifier in the area is taken as the alias. With
	                                // none, the table name serves as alias so that column
	                                // references stay valid.
	                                if (matcher_TableName.find()){
	                                    tableAlias=matcher_TableName.group();
	                                    LOG.debug("  分析出的表的别名："+tableAlias);
	                                } else {
	                                    tableAlias=tableName;
	                                    LOG.debug("  没有使用别名，增加原表名为别名："+tableAlias);
	                                }
	                                // "schema.tab" is one name here, so its policy key is
	                                // "SCHEMA.TAB". For "FROM a, b" with a policy for A, the
	                                // output gets " (select * from a WHERE cond) a ", and preIndex
	                                // moves to the comma, which drops the original "a".
	                                if (dataPolicyMap.containsKey(tableName.toUpperCase())) {
	                                    policySql+= sqlSegment.substring(preIndex, tableIndex)
	                                        +" (select * from "+
	                                        tableName + " WHERE "
	                                        +replaceSysParam((String) dataPolicyMap.get(tableName.toUpperCase()))
	                                        + ") "+tableAlias+' ';
	                                    preIndex=endIndex;
	                                }
	                            }
	                        }
	                    }// 判断表域的第一个字符是否是")"
	                    // The next table area starts right after this separator, unless it is a set
	                    // operator.
	                    tableIndex=matcher.end();
	                    // lookingAt checks whether the separator itself is UNION, UNION ALL, MINUS
	                    // or INTERSECT. If not, scanning goes on to the next table. If so, control
	                    // falls through and the list is closed.
	                    if (!patternSQLUnite.matcher(sqlSegment).region(matcher.start(), sqlSegment.length()).lookingAt()) {
	                        continue;
	                    }
	                }
	                // The separator is a set operator or lies at or beyond the end marker, so this
	                // table list is done. The scan goes back to looking for a later FROM, for
	                // example after a UNION.
	                fromFound=false;
	                matcher.usePattern(patternTableFrom);
	                matcher=matcher.reset();
	            }
	            // The last table has no separator after it, so it is handled here, using the area
	            // from tableIndex to the end marker.
	            if(fromFound){
	                //分析产生的列表的位置 判断lastMatcherGroup是否 为" on"或者")on",如果是则代表分析table已经结束
	                lastMatcherGroup=lastMatcherGroup.trim();
	                // After a trailing ON the remaining text is a join condition, not a table.
	                if("on".equalsIgnoreCase(lastMatcherGroup)||")on".equalsIgnoreCase(lastMatcherGroup)){
	                    LOG.debug("已经全部分析过表了，不再处理");
	                }else{
	                    int tableFrom=tableIndex;
	                    int tableTo= tableEndIndex;
	                    // Example: in "SELECT * FROM a, b, c where a.column_name=b.column_name"
	                    // with policies for A, B and C, this area is "c" between the second ", "
	                    // and " where". The whole statement becomes "SELECT * FROM  (select * from
	                    // a WHERE ...) a ,  (select * from b WHERE ...) b ,  (SELECT * FROM c
	                    // WHERE ...) c  where ...".
	                    if (tableFrom+1<=tableTo) {
	                      //表域的第一个字符是")"
	                        String tableArea=sqlSegment.substring(tableFrom, tableTo);
	                        if (")".equals(String.valueOf(tableArea.trim().charAt(0)))) {
	                            LOG.debug(tableArea+"  估算不会含有表名,跳过，没有处理。");
	                        } else {
	                                matcher_TableName.reset(tableArea);
	                                if (matcher_TableName.find()){
	                                        //将第1个组匹配的结果赋值给tableName
	                                        String tableName = matcher_TableName.group();
	                                        String tableAlias;
	                                        if ("TABLE".equalsIgnoreCase(tableName)) {
	                                            LOG.debug(" oracle对数据集的转换处理，本过程忽略");
	                                        } else {
	                                            tableFrom += matcher_TableName.start();
	                                            LOG.debug("  分析出的表名："+tableName);
	                                            LOG.debug("  分析出的表名为索引位置："+(tableFrom+matcher_TableName.start()));
	                                            if (matcher_TableName.find()){
                                                    tableAlias=matcher_TableName.group();
                                                    LOG.debug("  分析出的表的别名："+tableAlias);
                                                } else {
                                                    tableAlias=tableName;
                                                    LOG.debug("  没有使用别名，增加原表名为别名："+tableAlias);
                                                }
	                                            if (dataPolicyMap.containsKey(tableName.toUpperCase())) {
	                                                policySql+= sqlSegment.substring(preIndex, tableFrom)
	                                                    +" (SELECT * FROM "+ tableName + " WHERE "
	                                                    +replaceSysParam((String) dataPolicyMap.get(tableName.toUpperCase()))
	                                                    + ") "+tableAlias+' ';
	                                                // Skips the original "c alias" text up to the end
	                                                // marker.
	                                                preIndex=tableTo;
	                                            }
	                                        }
	                                }
	                            }
	                    }
	                }
	            }
	            // A table list that ends inside this segment does not go on in the next one.
	            if (fromFound && tableEndIndex<sqlSegment.length()) {
	                fromFound=false;
	                matcher.usePattern(patternTableFrom);
	            }
	            // Copies whatever follows the last replacement. When nothing was replaced, the
	            // segment is kept as is.
	            policySql+=sqlSegment.substring(preIndex);
	            subSqlList.set(i, policySql);
	        }
	    }
	    //重新把子查询按照位置添加入policySql
	    String rtnSql= subSqlList.get(0);
	    for (int i=1; i<listSize; i++) {
	        rtnSql+=subSqlList.get(i);
	    }
	    LOG.debug("代理后的sql："+rtnSql);
	    return rtnSql;
	}
	/**
	 * 在sql中从beginIndex开始，返回表名结束标识的索引，没找到返回-1。
	 * @param sql
	 * @param beginIndex
	 * @return
	 */
	private static int getTableEndIndex(String sql, int beginIndex) {
	    // A result of -1 means the table list runs to the end of the text, and callers then use
	    // its length.
	    Matcher matcher=patternTableEnd.matcher(sql);
	    if (matcher.find(beginIndex)) {
	        return matcher.start();
	    } else {
	        return -1;
	    }
	}
	/**取select语句缩进的结束位置
	 * 每个左括号出现后，要查找右括号相配确认，直到匹配的个数一至，就可以.
	 * @param sql
	 * @return 与已打开的左括号相匹配的右括号的位置
	 * @throws SQLException
	 */
	public static int getSubSelectEndIndex(String sql) throws SQLException {
	    // countLeftParenthesis starts at 1 for the '(' that the caller already passed.
	    int endIndex=-1;
	    int countLeftParenthesis=1;//左括号统计
	    int countRightParenthesis=0;//右括号统计
	    // The class also matches '|', which neither branch counts, so it is ignored.
	    Pattern pattern=  Pattern.compile("[\\(|\\)]");
	    //开始查找左括号和右括号
	    boolean findOk;
	    Matcher matcher=pattern.matcher(sql);
	    do{
	        // Scanning stops at the first ')' that balances the counts, or when no more
	        // parentheses are found.
	        findOk=matcher.find();
	        if (findOk) {
	            if (")".equals(matcher.group())) {
	                countRightParenthesis ++;
	            } else if ("(".equals(matcher.group())) {
	                countLeftParenthesis ++;
	            }
	        }
	    } while (!(!findOk|countLeftParenthesis==countRightParenthesis));
	    // Running out of text with unbalanced counts raises SQLException, which propagates out of
	    // addPolicy.
	    if (countLeftParenthesis!=countRightParenthesis) {
	        if (countLeftParenthesis>countRightParenthesis) {
	            throw new SQLException("缺少右括号。");
	        } else if (countLeftParenthesis<countRightParenthesis) {
	            throw new SQLException("缺少左括号。");
	        }
	    } else {
	        // Example: "select b from u) and x" returns 15, the index of the closing ')'.
	        endIndex=matcher.start();
	    }
	    return endIndex;
	}
	/**
	 * @param args
	 */
	public static void main(String[] args) {
	    // Demo run that calls the private addPolicy directly with a hand-made policy map; the
	    // result and timing are logged at debug level.
	    String sql1="select ename,job,sal from emp where job= (select job from emp where ename='SCOTT') and sal> (select sal from emp where ename='JAMES')";
	    String sql2="select * from SF_SYSLOG_BUSINESS t1 left join SF_SYSLOG_TYPE t2 on t1.log_type_code=t2.code";
	    String sql3="SELECT * FROM a, b, c where a.column_name=b.column_name";
	    Map<String, String> dataPolicyMap2=new HashMap<String, String>();
	    dataPolicyMap2.put("EMP", "dept='研发部1'");
	    dataPolicyMap2.put("SF_SYSLOG_BUSINESS", "log_type_code='001001'");
	    dataPolicyMap2.put("A", "dept='研发部2'");
	    dataPolicyMap2.put("B", "dept='研发部3'");
	    dataPolicyMap2.put("C", "dept='研发部4'");
	    try {
	        long t1, t2;

	            t1=System.currentTimeMillis();
	            // Only sql3 is processed. Its conditions contain no '@', so replaceSysParam leaves
	            // them unchanged without reading user info.
	            String str=DataPolicyEngine.addPolicy(sql3, dataPolicyMap2);
	            t2=System.currentTimeMillis();
	            LOG.debug("代理后的SQL："+str);

	        LOG.debug("用时："+(t2-t1)+"毫秒");
	    } catch (SQLException e) {
	        e.printStackTrace();

	    }
	}
}

/*
 * Turns a recorded browser test case, given as HTML table markup or as JSON, into a text script of
 * function-call lines plus metadata. Both input paths first flatten the source into one list of
 * Properties. Entry 0 is expected to hold BASE_URL and entry 1 SCRIPT_NAME. Each later entry is
 * one command, with keys CN (command), CT (target), CV (value), CTC (target candidates separated
 * by #SEP#), CM, SURL and DNAME. Both paths trim trailing mouseOver entries and, when the
 * isSeleniumTestCase flag is set, insert a default resolution step and first step. The list then
 * goes to the private getJythonScript, which walks it once and emits the script.
 */
package com.me.apm.server.selenium.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.util.Encrypter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.tags.HeadTag;
import org.htmlparser.tags.TableColumn;
import org.htmlparser.tags.TableRow;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.NodeIterator;
import org.htmlparser.util.NodeList;
import org.json.JSONArray;
import org.json.JSONObject;

public class HTMLToJythonConverter {

	/**
	 * Instance state read by both builders. Set it through the setter before calling
	 * getJythonScript. The JSON path clears it when it meets a newStep command, and it stays false
	 * for later calls on the same instance.
	 */
	private boolean isSeleniumTestCase = false;
	
	public void setSeleniumTestCase(boolean isSeleniumTestCase) {
		this.isSeleniumTestCase = isSeleniumTestCase;
	}
	
	
	//Expecting either html or json object
	public Properties getJythonScript(String testCaseSource, boolean isAddMonitor, boolean isJSONScript) {
		// For JSON, the JSON builder already adds parsedTestCase itself. Any exception is printed
		// and turns into a null result.
		try {
			Properties props = new Properties();
			if (isJSONScript) {
				props = this.getJythonScriptFromJSONObject(testCaseSource, isAddMonitor);
			}
			else {
				// Each top-level node's children go to getChildren, which appends to the same list
				// and returns it. Entries therefore accumulate in document order.
				Parser parser = Parser.createParser(testCaseSource, null);
				NodeIterator nodeIter = parser.elements();
				ArrayList<Properties> parsedTestCase = new ArrayList<Properties>();
				while(nodeIter.hasMoreNodes())
				{
					Node node = nodeIter.nextNode();
					NodeList nodeList = node.getChildren();
					parsedTestCase = getChildren(nodeList,parsedTestCase);
				}
				// To remove extra mouseOver from end of script
				for(int i = parsedTestCase.size() - 1; i >= 4 && (parsedTestCase.get(i).getProperty("CN").equals("mouseOver")); i--) {
					// The loop stops at index 4, so the base URL, the script name and the first
					// two commands are never removed. Example: size 7 with CN values ... click,
					// mouseOver, mouseOver at indexes 4 to 6 removes indexes 6 and 5, then stops
					// at the click.
					parsedTestCase.remove(i);
				}
				
				// To add setResolution and the first step by default
				if (isSeleniumTestCase && !parsedTestCase.isEmpty()) {
					// This must run after the trimming above: it inserts at fixed indexes 2 and 3,
					// right after the base URL and script name entries.
					insertDefaultValuesForSeleniumScript(parsedTestCase);
				}
				
				props = getJythonScript(parsedTestCase, isAddMonitor);
				props.put("parsedTestCase", parsedTestCase);
			}
			return props;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * add(2, ...) needs at least two entries already in the list. With fewer, it throws
	 * IndexOutOfBoundsException, which the callers catch and turn into a null result. The inserted
	 * entries shift every recorded command two places to the right.
	 */
	private void insertDefaultValuesForSeleniumScript(ArrayList<Properties> parsedTestCase) {
		
		// Default resolution step
		Properties resProps = new Properties();
		resProps.setProperty("CN", "setResolution");
		resProps.setProperty("CM", "0");
		resProps.setProperty("CV", "");
		resProps.setProperty("SURL", "");
		resProps.setProperty("CT", "1024,768");
		resProps.setProperty("CTC", "");
		
		parsedTestCase.add(2, resProps);
		
		
		String baseUrl = null;
		
		// The last entry carrying BASE_URL wins. If none has it, baseUrl stays null, and
		// setProperty for SURL throws NullPointerException, because Properties rejects null
		// values.
		for (Properties props : parsedTestCase) {
			if (props.containsKey("BASE_URL")) {
				baseUrl = props.getProperty("BASE_URL");
			}
		}
		// Default first step loading the base URL
		Properties newStepProps = new Properties();
		newStepProps.setProperty("CN", "newStep");
		newStepProps.setProperty("CM", "4000");
		newStepProps.setProperty("CV", "");
		newStepProps.setProperty("SURL", baseUrl);
		// getJythonScript later turns this target into the step name, e.g. "Step - 1 : Loading -
		// host/app".
		newStepProps.setProperty("CT", "Loading - " + baseUrl);
		newStepProps.setProperty("CTC", "");
		
		parsedTestCase.add(3, newStepProps);
	}


	/**
	 * Entry 0 supplies the base URL and entry 1 is only logged. Every later entry becomes zero or
	 * more script lines appended to jythonScript. The returned Properties holds
	 * errorParsingScript, baseURL, resolution, stepURLMapper (step name to URL, cut to 250 chars)
	 * and the script text. Any exception, such as a missing BASE_URL, CN, CT or CV, gives null.
	 */
	private Properties getJythonScript(ArrayList<Properties> parsedTestCase, boolean isAddMonitor) {
		try {
			Properties scriptProps = new Properties();
			HashMap<String, String> stepURLMapper = new HashMap<String, String>();
			boolean errorParsingScript = false;
			String baseURL = "";
			String resolution = "1024,768";
			String jythonScript = "";
			// Set to 1 when a click or AndWait command opens a step in selenium mode, and to 0 on
			// newStep. It is incremented after each recognized command. It appears in the output
			// only in mouse_over lines when isAddMonitor is false.
			int actionCount = 0;
			// String.matches needs the whole name to match one alternative. So "clickAndWait"
			// matches, but "clickX" does not. Matching commands get their target rewritten into a
			// locator call below.
			String byRelatedActions = "click|clickAndWait|doubleClick|doubleClickAndWait|mouseOver|mouseOverAndWait|contextMenu|check|uncheck|focus|type|typeAndWait|select|selectAndWait|typeKeys";
			if(parsedTestCase != null)
			{
				// Set by commands that load a page or switch window, frame or dialog state. After
				// such a command, the wait and verify lines are written at once and all three
				// flags reset.
				boolean verifyStatus = false;
				// Set after every recognized command and cleared when verify lines were just
				// written. While set, the wait and verify pair is written before the next
				// begin_step and once more at the end of the script.
				boolean addVerifyPageAtStepEnd = false;// flag which indicate whether verify page has to be added at step end or not.
				boolean loadPage = false;// flag to indicate whether load page or wait for page to load is appended.
				int stepCount = 1;
				for(int i = 0; i < parsedTestCase.size(); i++)
				{
					Properties stepProps = parsedTestCase.get(i);
					if(i == 0){
						baseURL = (String)stepProps.get("BASE_URL");
						// Trimmed, with one trailing slash dropped, e.g. " host/app/ " becomes
						// "host/app". Open targets are appended to it later.
						baseURL = baseURL.trim();
						if(baseURL.endsWith("/")){
							baseURL = baseURL.substring(0,baseURL.length()-1);
						}
					}
					else if (i == 1) {
						AMLog.debug("CreateRealBrowserTest : Script Name ====> "+stepProps.get("SCRIPT_NAME"));
					}
					else
					{
						String cmdName = (String) stepProps.get("CN");
						cmdName = cmdName.trim();
						String cmdTar = (String) stepProps.get("CT");
						cmdTar = cmdTar.trim();
						// Backslashes are doubled before quotes are escaped, so the backslashes
						// added for quotes are not doubled again. For example, a"b\c becomes
						// a\"b\\c.
						cmdTar = cmdTar.replace("\\", "\\\\").replace("\"", "\\\"");
						
						// In selenium mode every click or AndWait command also opens a new step
						// named after its own target, and the URL mapped for that step is the base
						// URL.
						if(this.isSeleniumTestCase && (cmdName.contains("AndWait") || cmdName.equals("click"))){
							actionCount = 1; //to be added to jython script
							String url = "";
							// Control characters become spaces and whitespace runs collapse to one
							// space. Names over 50 chars keep the first 50 plus "...". The
							// stepCount post-increment numbers steps 1, 2, 3 in emission order.
							String stepName = cmdTar.replaceAll("[\\p{C}]", " ").replaceAll("\\s+", " ");
							if (stepName.length() > 50){
								stepName = stepName.substring(0, 50) + "...";
							}
							stepName = "Step - "+stepCount++ +" : " +stepName;
							url = escapeForScript(baseURL);
							String mappedURL = baseURL;
							if(mappedURL.length() > 250){
								mappedURL = mappedURL.substring(0, 250) + "...";
							}
							stepURLMapper.put(stepName, mappedURL);
							if (addVerifyPageAtStepEnd && jythonScript.length() > 0) {
								jythonScript += "wait_for_page_to_load()\n";
								jythonScript += "verify_page_load_status()\n";
							}
							jythonScript += "begin_step(\""+stepName+"\")\n"; //TODO : Added Outside , should added within the step for clarity
							// Holds only when entry 3 is also the last entry, i.e. the list has
							// just one command after the two header entries. That lone step then
							// loads the page itself.
							if(i == 3 && i == (parsedTestCase.size() - 1)){
								jythonScript += "load_page(\""+url+"\")\n";
								verifyStatus = true;
							}
						}
						String cmdTarCandidates = "";
						// An existing CTC is escaped like the target. Without CTC, the single
						// candidate is CT wrapped in #SEP# markers, e.g. "#SEP#id=btn#SEP#".
						if (stepProps.get("CTC") != null){
							cmdTarCandidates = (String) stepProps.get("CTC");
							cmdTarCandidates = cmdTarCandidates.trim();
							cmdTarCandidates = cmdTarCandidates.replace("\\", "\\\\").replace("\"", "\\\"");
						}
						else{
							cmdTarCandidates = "#SEP#"+((String) stepProps.get("CT")).trim().replace("\\", "\\\\").replace("\"", "\\\"")+"#SEP#";
						}
						String cmdVal = "";
						String cmdMisc = "";
						String stepURL = "";
						String displayName = "";
						if (stepProps.get("CTC") != null){
							cmdMisc = (String) stepProps.get("CM");
						}
						// In selenium mode CM defaults to "0" when absent. Outside it, CM is read
						// only for entries that carry CTC.
						if (this.isSeleniumTestCase) {
							cmdMisc = "0";
							if (stepProps.get("CM") != null){
								cmdMisc = (String) stepProps.get("CM");
							}
						}
						// The per-step URL falls back to the base URL. Only the newStep branch
						// uses it.
						if (stepProps.get("SURL") != null){
							stepURL = (String) stepProps.get("SURL");
						}
						else{
							stepURL = baseURL;
						}
						if (stepProps.get("DNAME") != null){
							displayName = escapeForScript((String) stepProps.get("DNAME"));
						}
						// Every command entry must carry CV. A missing one throws
						// NullPointerException here, and the method returns null.
						cmdVal = escapeForScript(((String) stepProps.getProperty("CV")).trim());
						// Locator kind from the target prefix, or "" when no known prefix matches.
						String tarValue = getTarValue(cmdTar);
						String intelligentPlayCandidates = "";
						
						// The leading quote, comma and quote close the display-name argument and
						// open one more. For example, a click ends as click_element_by_id("btn",
						// "Submit", "#SEP#id=btn#SEP#").
						if(isAddMonitor){
							intelligentPlayCandidates = "\", \""+cmdTarCandidates;
						}
						
						// The target becomes an opening call fragment without its closing quote,
						// and each command branch below appends the remaining arguments. With
						// isAddMonitor, "id=btn" becomes _by_id("btn.
						if(cmdName.matches(byRelatedActions))//for cmd with target value
						{
							if(isAddMonitor) {
								// A target without a known prefix is replaced by the first id,
								// name, css, xpath or link candidate. If that also fails, the loop
								// breaks: later commands are skipped, but the result is still
								// returned with errorParsingScript true.
								if(tarValue == null || tarValue.isEmpty()){
									cmdTar = getNextPotentialCandidate(cmdTarCandidates);
									tarValue = getTarValue(cmdTar);
									if(tarValue == null || tarValue.isEmpty()){
										AMLog.debug("Error in parsing WebScript. Invalid tarValue - "+tarValue+". cmdTar = "+cmdTar);
										errorParsingScript = true;
										break;
									}
								}
								// An "xpath=" prefix is stripped, while a bare "//" path is kept
								// whole, e.g. "//div[1]" gives _by_xpath("//div[1].
								if (tarValue.equals("xpath")) {
									if (cmdTar.indexOf("xpath=") != -1) {
										cmdTar = "_by_"+tarValue+"(\""+(cmdTar.substring(cmdTar.indexOf("xpath=")+6));
									}
									else {
										cmdTar = "_by_"+tarValue+"(\""+cmdTar;
									}
								}
								else {
									// Everything after the first "=" is kept, so "css=a[href=x]"
									// gives _by_css("a[href=x].
									cmdTar = "_by_"+tarValue+"(\""+(cmdTar.substring(cmdTar.indexOf("=")+1));
								}
							}
							else{
								// Without isAddMonitor the call carries five quoted candidate
								// fields (id, name, css, xpath, link text) built by
								// getFormattedCandidates instead of one locator.
								cmdTar = "_test_play(\""+getFormattedCandidates(cmdTarCandidates);
							}
						} else if (cmdName.indexOf("verifyText") != -1) {
							cmdTar = tarValue+"(\""+cmdTar;
						} else if (!cmdName.equals("open") && !cmdName.equals("openAndWait") && !cmdName.equals("newStep") && !cmdName.equals("authCredentials") && !cmdName.equals("setResolution")) {
							// Other commands, except navigation and setup ones, get the locator
							// kind (possibly empty) as a prefix. For example, verifyTextPresent
							// "Welcome" later yields assert_text_present("Welcome","true").
							cmdTar = tarValue+"(\""+cmdTar;
						}

						// The target is appended to the base URL, e.g. "host/app" plus "/login".
						// loadPage makes the step end with verify only, with no extra wait line.
						// addParam keeps the last open target.
						if (cmdName.equals("open") || cmdName.equals("openAndWait")) {
							loadPage = true;
							verifyStatus = true;
							jythonScript += "load_page(\""+ escapeForScript(baseURL) + cmdTar +"\")\n";
							scriptProps.put("addParam", cmdTar);
						} else if (cmdName.equals("newStep")){
							actionCount = 0; //to be added to jython script
							String url = "";
							String stepName = cmdTar.replaceAll("[\\p{C}]", " ").replaceAll("\\s+", " ");
							if (stepName.length() > 50){
								stepName = stepName.substring(0, 50) + "...";
							}
							stepName = "Step - "+stepCount++ +" : " +stepName;
							url = escapeForScript(stepURL);
							if(stepURL.length() > 250){
								stepURL = stepURL.substring(0, 250) + "...";
							}
							stepURLMapper.put(stepName, stepURL);
							if (addVerifyPageAtStepEnd && jythonScript.length() > 0) {
								jythonScript += "wait_for_page_to_load()\n";
								jythonScript += "verify_page_load_status()\n";
							}
							jythonScript += "begin_step(\""+stepName+"\")\n"; //TODO : Added Outside , should added within the step for clarity
							if(i == 3 && i == (parsedTestCase.size() - 1)){
								jythonScript += "load_page(\""+url+"\")\n";
								verifyStatus = true;
							}
						} else if (cmdName.equals("setResolution")){
							// Only stored. It is returned as resolution, e.g. "1024,768", and no
							// script line is emitted.
							resolution = cmdTar;
						}
						else if (cmdName.equals("click") || cmdName.equals("clickAndWait")){
							jythonScript += "click_element"+cmdTar+"\", \""+displayName+intelligentPlayCandidates+"\")\n";
						}
						else if (cmdName.equals("doubleClick") || cmdName.equals("doubleClickAndWait")){
							jythonScript += "double_click"+cmdTar+"\", \""+displayName+intelligentPlayCandidates+"\")\n";
						}
						else if (cmdName.equals("select") || cmdName.equals("selectAndWait")){
							// The CV prefix picks the call and the text after the first "=" is the
							// value. For example, "label=Blue" gives select_text with "Blue", and
							// "index=2" gives select_index with "2".
							String selectProp = (String) stepProps.getProperty("CV");
							String scriptCmd = "";
							String selectVal = "";
							if(selectProp.startsWith("label")){
								scriptCmd = "select_text"+cmdTar;
								selectVal = selectProp.substring(selectProp.indexOf("=")+1);
							} else if(selectProp.startsWith("value")){
								scriptCmd = "select_value"+cmdTar;
								selectVal = selectProp.substring(selectProp.indexOf("=")+1);
							} else if(selectProp.startsWith("index")){
								scriptCmd = "select_index"+cmdTar;
								selectVal = selectProp.substring(selectProp.indexOf("=")+1);
							}
							jythonScript += scriptCmd+"\", \""+escapeForScript(selectVal)+"\",\""+displayName+intelligentPlayCandidates+"\")\n";
						}
						else if (cmdName.equals("mouseOver") || cmdName.equals("mouseOverAndWait")){
							if(!isAddMonitor){
								// actionCount goes in unquoted, so it reaches the script as a
								// numeric argument.
								jythonScript += "mouse_over"+cmdTar+"\","+actionCount+", \""+displayName+"\")\n";
							} else {
								jythonScript += "mouse_over"+cmdTar+"\", \""+displayName+intelligentPlayCandidates+"\")\n";
							}
						}
						else if (cmdName.equals("contextMenu")){
							jythonScript += "context_menu"+cmdTar+"\", \""+displayName+intelligentPlayCandidates+"\")\n";
						}
						else if (cmdName.equals("check")){
							jythonScript += "check"+cmdTar+"\", \""+displayName+intelligentPlayCandidates+"\")\n";
						}
						else if (cmdName.equals("uncheck")){
							jythonScript += "uncheck"+cmdTar+"\", \""+displayName+intelligentPlayCandidates+"\")\n";
						}
						else if (cmdName.equals("focus")){
							jythonScript += "focus"+cmdTar+"\", \""+displayName+intelligentPlayCandidates+"\")\n";
						}
						else if (cmdName.equals("type") || cmdName.equals("typeAndWait")){
							// Only a CM of exactly "isPassword" takes the password branch. That
							// branch encrypts the raw trimmed CV, without script escaping, and
							// embeds the ciphertext instead of the text.
							if(cmdMisc.isEmpty() || !cmdMisc.equals("isPassword")){
								jythonScript += "set_text"+cmdTar+"\",\""+cmdVal+"\", \""+displayName+intelligentPlayCandidates+"\")\n";
							}
							else{
								Encrypter encrypter = new Encrypter("AES", "ENCRYPTION_KEY_PLACEHOLDER");
								jythonScript += "set_password"+cmdTar+"\",\""+encrypter.encrypt(((String) stepProps.getProperty("CV")).trim())+"\", \""+displayName+intelligentPlayCandidates+"\")\n";
							}
						}
						else if (cmdName.equals("typeKeys")){
							jythonScript += "type_keys"+cmdTar+"\",\""+cmdVal+"\", \""+displayName+intelligentPlayCandidates+"\")\n";
						}
						else if (cmdName.equals("authCredentials")){
							Encrypter encrypter = new Encrypter("AES", "ENCRYPTION_KEY_PLACEHOLDER");
							// CM is escaped with findReplace and then encrypted. The line is
							// prepended, so it comes before every line emitted so far, including
							// earlier steps.
							cmdMisc = findReplace(findReplace(cmdMisc, "\\", "\\\\"), "\"", "\\\"");
							String authLine = "set_auth_credentials(\""+cmdTar+"\",\""+cmdVal+"\",\""+encrypter.encrypt(cmdMisc)+"\")\n";
							jythonScript = authLine + jythonScript; //Add auth credentials at beginning of script
						}
						else if (cmdName.equals("selectFrame")){
							// "relative=up" passes through unchanged. Otherwise monitor mode uses
							// the parsed locator, and test play sends id, name, src and index
							// candidates, with the last candidate of each kind winning.
							if(cmdTar.indexOf("relative=up") != -1){
								jythonScript += "select_frame(\"relative=up\")\n";
							}else if(isAddMonitor){
								jythonScript += "select_frame_by_"+tarValue+"(\""+cmdTar.substring(cmdTar.indexOf("=")+1)+"\")\n";
							}else{
								String id = "";
								String name = "";
								String src = "";
								String index = "";
								String[] identifiers = cmdTarCandidates.split("#SEP#");
								for(String identifier : identifiers)
								{
									if (identifier.trim().length() > 0){
										if (identifier.startsWith("id=")){
											id = identifier.substring(identifier.indexOf("=") + 1);
										}
										else if (identifier.startsWith("name=")){
											name = identifier.substring(identifier.indexOf("=") + 1);
										}
										else if (identifier.startsWith("src=")){
											src = identifier.substring(identifier.indexOf("=") + 1);
										}
										else if (identifier.startsWith("index=")){
											index = identifier.substring(identifier.indexOf("=") + 1);
										}
									}
								}
								jythonScript += "select_frame_test_play(\""+id+"\", \""+name+"\", \""+src+"\", \""+index+"\")\n";
							}
							verifyStatus = true;
						}
						else if (cmdName.equals("selectWindow")){
							// Same pattern as frames, but with name, title and index candidates.
							if(isAddMonitor){
								jythonScript += "select_window_by_"+tarValue+"(\""+cmdTar.substring(cmdTar.indexOf("=")+1)+"\")\n";
							}else{
								String name = "";
								String title = "";
								String index = "";
								String[] identifiers = cmdTarCandidates.split("#SEP#");
								for(String identifier : identifiers)
								{
									if (identifier.trim().length() > 0){
										if (identifier.startsWith("name=")){
											name = identifier.substring(identifier.indexOf("=") + 1);
										}
										else if (identifier.startsWith("title=")){
											title = identifier.substring(identifier.indexOf("=") + 1);
										}
										else if (identifier.startsWith("index=")){
											index = identifier.substring(identifier.indexOf("=") + 1);
										}
									}
								}
								jythonScript += "select_window_test_play(\""+name+"\", \""+title+"\", \""+index+"\")\n";
							}
							verifyStatus = true;
						}
						else if (cmdName.equals("close") || cmdName.equals("closeAndWait")){
							if(isAddMonitor){
								jythonScript += "close_window_by_"+tarValue+"(\""+cmdTar.substring(cmdTar.indexOf("=")+1)+"\")\n";
							}else{
								String name = "";
								String title = "";
								String index = "";
								String[] identifiers = cmdTarCandidates.split("#SEP#");
								for(String identifier : identifiers)
								{
									if (identifier.trim().length() > 0){
										if (identifier.startsWith("name=")){
											name = identifier.substring(identifier.indexOf("=") + 1);
										}
										else if (identifier.startsWith("title=")){
											title = identifier.substring(identifier.indexOf("=") + 1);
										}
										else if (identifier.startsWith("index=")){
											index = identifier.substring(identifier.indexOf("=") + 1);
										}
									}
								}
								jythonScript += "close_window_test_play(\""+name+"\", \""+title+"\", \""+index+"\")\n";
							}
						}
						else  if (cmdName.equals("verifyTextPresent")){
							jythonScript += "assert_text_present"+cmdTar+"\",\"true\")\n";
						}
						else  if (cmdName.equals("verifyTextNotPresent")){
							jythonScript += "assert_text_not_present"+cmdTar+"\",\"true\")\n";
						}
						else if (cmdName.equals("assertTitle")){
							// Emits nothing but still counts as recognized, so the flag updates
							// and actionCount increment below still happen.
							AMLog.debug("CreateRealBrowserTest : Assert Tile excluded");
						}
						else if (cmdName.equals("chooseCancelOnNextConfirmation")){
							jythonScript += "set_accept_next_alert(\"false\")\n";
							verifyStatus = true;
						}
						else if (cmdName.equals("assertConfirmation")){
							jythonScript += "assert_confirmation"+cmdTar+"\")\n";
							verifyStatus = true;
						}
						else if (cmdName.equals("assertAlert")){
							jythonScript += "assert_alert"+cmdTar+"\")\n";
							verifyStatus = true;
						}
						else if (cmdName.equals("answerOnNextPrompt")){
							jythonScript += "answer_on_next_prompt"+cmdTar+"\")\n";
							verifyStatus = true;
						}
						else if (cmdName.equals("assertPrompt")){
							jythonScript += "assert_prompt"+cmdTar+"\")\n";
							verifyStatus = true;
						}
						else{
							// continue skips the flag updates and the actionCount increment, so an
							// unknown command leaves the step state as it was.
							AMLog.debug("CreateRealBrowserTest : UnIdentified Command ====> "+cmdName);
							continue;
						}	
						addVerifyPageAtStepEnd = true;
						if(verifyStatus){
							if(!loadPage){
								jythonScript += "wait_for_page_to_load()\n";
							}
							jythonScript += "verify_page_load_status()\n";
							addVerifyPageAtStepEnd = false;
							verifyStatus = false;
							loadPage = false;
						}
						actionCount++;
					}
				}
				// Closes the last step the same way a new step closes the previous one.
				if (addVerifyPageAtStepEnd && jythonScript.length() > 0) {
					jythonScript += "wait_for_page_to_load()\n";
					jythonScript += "verify_page_load_status()\n";
				}
			}
			// errorParsingScript and stepURLMapper are stored as non-String values, so callers
			// must read them with get, not getProperty.
			scriptProps.put("errorParsingScript", errorParsingScript);
			scriptProps.put("baseURL", baseURL);
			scriptProps.put("resolution", resolution);
			scriptProps.put("stepURLMapper", stepURLMapper);
			scriptProps.put("jythonScript", jythonScript);
			return scriptProps;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Walks the node tree recursively, appending to and returning the given list. A leaf's
	 * getChildren returns null, so the recursive call fails on size() and its empty catch returns,
	 * and the walk moves on. Any other exception also ends only that level, keeping the entries
	 * found so far.
	 */
	private ArrayList<Properties> getChildren(NodeList nodeList,ArrayList<Properties> parsedTestCase) {
		try
		{
			for (int k = 0; k < nodeList.size(); k++)
			{
				if (nodeList.elementAt(k) instanceof HeadTag) { 
					NodeList nl = ((HeadTag) nodeList.elementAt(k)).getChildren();
					for(int i = 0; i< nl.size(); i++){
						String txt = nl.elementAt(i).toHtml();
						if (txt != null && txt.trim().startsWith("<link")){
							txt = txt.trim();
							// lastIndexOf("=") + 2 skips the equals sign and the opening quote,
							// and the last quote ends the value. For example, <link href="host/"
							// /> gives "host/". Only the first link child of the head is used.
							String baseUrl = txt.substring(txt.lastIndexOf("=")+2, txt.lastIndexOf("\""));
							Properties props = new Properties();
							props.put("BASE_URL", baseUrl);
							parsedTestCase.add(props);
							break;
						}
					}
				}
				else if (nodeList.elementAt(k) instanceof TableTag) { 
					TableRow rows[] = ((TableTag) nodeList.elementAt(k)).getRows();
					for (int j = 0; j < rows.length; j++)
					{
						TableRow tr = (TableRow) rows[j];
						Properties props = new Properties();
						TableColumn[] td = tr.getColumns();
						for (int k2 = 0; k2 < td.length; k2++)
						{
							if(j == 0){
								// Row 0 is the title row. If it has several columns, the last one
								// becomes SCRIPT_NAME.
								props.put("SCRIPT_NAME", td[k2].toPlainTextString());
							}
							else{
								// Columns 0 to 6 map in order to CN, CT, CV, CTC, CM, SURL and
								// DNAME. Extra columns are ignored, and missing ones leave their
								// keys absent.
								if(k2 == 0 ){
									props.put("CN", td[k2].toPlainTextString());
								}
								else if(k2 == 1 ){
									props.put("CT", td[k2].toPlainTextString());
								}
								else if(k2 == 2 ){
									props.put("CV", td[k2].toPlainTextString());
								}
								else if(k2 == 3 ){
									props.put("CTC", td[k2].toPlainTextString());
								}
								else if(k2 == 4 ){
									props.put("CM", td[k2].toPlainTextString());
								}
								else if(k2 == 5 ){
									props.put("SURL", td[k2].toPlainTextString());
								}
								else if(k2 == 6 ){
									props.put("DNAME", td[k2].toPlainTextString());
								}
							}
						}
						parsedTestCase.add(props);
					}
				} else {
					getChildren(nodeList.elementAt(k).getChildren(),parsedTestCase);
				}
			}
		} catch (Exception e) {}
		return parsedTestCase;
	}
	
	/**
	 * "link=", "linktext=" and "linkText=" all map to "linktext", and a bare "//" counts as xpath.
	 * Null or unknown targets give "".
	 */
	private static String getTarValue(String cmdTar){
		if(cmdTar != null){
			cmdTar = cmdTar.trim();
			if(cmdTar.startsWith("id=")){
				return "id";
			} else if(cmdTar.startsWith("name=")){
				return "name";
			} else if(cmdTar.startsWith("link=") || cmdTar.startsWith("linktext=") || cmdTar.startsWith("linkText=")){
				return "linktext";
			} else if(cmdTar.startsWith("css=")){
				return "css";
			} else if(cmdTar.startsWith("//") || cmdTar.startsWith("xpath=")){
				return "xpath";
			} else if(cmdTar.startsWith("src=")){
				return "src";
			} else if(cmdTar.startsWith("title=")){
				return "title";
			} else if(cmdTar.startsWith("index=")){
				return "index";
			}
		}
		return "";
	}
	
	/**
	 * The last id, name, css and link candidates win, while xpath candidates accumulate, each
	 * prefixed with #XPATH#. For example, "#SEP#id=a#SEP#xpath=//b#SEP#" gives
	 * a","","","#XPATH#//b"," which fills five quoted arguments once the caller's quotes are
	 * around it.
	 */
	private static String getFormattedCandidates(String candidates){
		try{
			String id = "";
			String name = "";
			String css = "";
			String linkText = "";
			String xPath = "";
			String[] identifiers = candidates.split("#SEP#");
			for(String identifier : identifiers){
				if (identifier.trim().length() > 0){
					if (identifier.startsWith("id=")){
						id = identifier.substring(identifier.indexOf("=") + 1);
					}
					else if (identifier.startsWith("name=")){
						name = identifier.substring(identifier.indexOf("=") + 1);
					}
					else if (identifier.startsWith("css=")){
						css = identifier.substring(identifier.indexOf("=") + 1);
					}
					else if (identifier.startsWith("xpath=")){
						xPath = xPath + "#XPATH#" + identifier.substring(identifier.indexOf("=") + 1);
					}
					else if (identifier.startsWith("link=")){
						linkText = identifier.substring(identifier.indexOf("=") + 1);
					}
				}
			}
			candidates = id + "\",\"" + name + "\",\"" + css + "\",\"" + xPath + "\",\"" + linkText;
			return candidates;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Literal, non-overlapping replacement from left to right. find must be non-empty: for an
	 * empty find, indexOf returns 0 every time, the string never shrinks and the loop never ends.
	 * A null str throws NullPointerException.
	 */
	public static String findReplace(String str, String find, String replace){
		int indexOfVal;
		StringBuilder des = new StringBuilder();
		indexOfVal = str.indexOf(find);
		while(indexOfVal != -1){
			des.append(str.substring(0,indexOfVal));
			des.append(replace);
			str = str.substring(indexOfVal+find.length());
			indexOfVal = str.indexOf(find);
		}
		des.append(str);
		str = des.toString();
		return str;
	}
	
	/**
	 * Null gives "", so callers can concatenate the result directly.
	 */
	private static String escapeForScript(String value){
		if(value == null){
			return "";
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	/**
	 * Returns the first id, name, css, xpath or link candidate in list order. An xpath candidate
	 * is cut at its #XPATH marker, e.g. "xpath=//a#XPATH#//b" gives "xpath=//a". Without the
	 * marker, substring gets -1 and throws, and the catch leads to "".
	 */
	private static String getNextPotentialCandidate(String candidates){
		try{
			String[] identifiers = candidates.split("#SEP#");
			for(String identifier : identifiers){
				if (identifier.trim().length() > 0){
					if (identifier.startsWith("id=")){
						return identifier;
					}
					else if (identifier.startsWith("name=")){
						return identifier;
					}
					else if (identifier.startsWith("css=")){
						return identifier;
					}
					else if (identifier.startsWith("xpath=")){
						identifier = identifier.substring(0, identifier.indexOf("#XPATH"));
						return identifier;
					}
					else if (identifier.startsWith("link=")){
						return identifier;
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	//Builds the script from a JSON test case

		private Properties getJythonScriptFromJSONObject(String testCaseSource, boolean isAddMonitor) {
			// Builds the same list shape as the HTML path from JSON. In selenium mode the test is
			// the first entry of "tests", otherwise the last entry of "_tests". Any JSON or
			// processing error is logged and returns null.
			try {
				ArrayList<Properties> parsedTestCase = new ArrayList<Properties>();
				JSONObject testCaseJSON = new JSONObject(testCaseSource);
				Properties scriptProps = new Properties();
				
				if(testCaseJSON.has("url")) {
					scriptProps.put("BASE_URL", testCaseJSON.getString("url"));
					// Without "url", no BASE_URL entry is added and every later entry moves one
					// index down. Index 0 then no longer holds the base URL.
					parsedTestCase.add(scriptProps);
				}

				if(isSeleniumTestCase) {
					testCaseJSON = testCaseJSON.getJSONArray("tests").getJSONObject(0);
				}else {
					JSONArray testCaseArray = testCaseJSON.getJSONArray("_tests");
					testCaseJSON = testCaseArray.getJSONObject(testCaseArray.length() - 1);
				}
				
				if(testCaseJSON.has("name")) {
					scriptProps = new Properties();
					scriptProps.put("SCRIPT_NAME", testCaseJSON.getString("name"));
					parsedTestCase.add(scriptProps);
				}

				JSONArray testCaseArray = testCaseJSON.getJSONArray("commands");

				for (int i = 0; i < testCaseArray.length(); i++) {

					scriptProps = new Properties();
					testCaseJSON = testCaseArray.getJSONObject(i);
					
					if(isSeleniumTestCase)
					{
						// In selenium mode each command must have "command". The first newStep
						// clears the flag, so the default steps are not inserted and later clicks
						// no longer open steps.
						if("newStep".equals(testCaseJSON.getString("command")))
						{
							isSeleniumTestCase = false;
						}
					}
					
					
					
					if(testCaseJSON.has("command")) {
						 scriptProps.put("CN", testCaseJSON.getString("command"));
					}
					String alternateTarget = "";
					boolean cssTargetCaptured = false;
					// "target" is required on every command; getString throws JSONException when
					// it is missing.
					if (testCaseJSON.getString("target").startsWith("css=")) {
						cssTargetCaptured = true;
					}

					if(testCaseJSON.has("targets")) {
						JSONArray targetArray = new JSONArray(); 

						targetArray = testCaseJSON.getJSONArray("targets");
						StringBuilder targetStrings = new StringBuilder();
						targetStrings.append("#SEP#");

						// Only commands listed in Commands collect candidates. The others get an
						// empty CTC, which getJythonScript treats as present, so no candidate is
						// built from CT.
						if(isValidForTargets(testCaseJSON.getString("command")) ) {
							if (targetArray.length() > 0) {
								for (int j = 0; j < targetArray.length(); j++) {
									// Each element of "targets" is itself an array whose first
									// item is the locator string.
									String targetValue = targetArray.getJSONArray(j).getString(0);

									// When the target is a css locator, capture the first id/name/xpath candidate to use as CT
									if (cssTargetCaptured && StringUtils.isEmpty(alternateTarget) && replaceTarget(targetValue)) {
										alternateTarget = targetValue;
									}

									if(targetValue.startsWith("xpath=")) {
										targetStrings.append(targetValue).append("#XPATH#").append("#SEP#");
									}else {
										targetStrings.append(targetValue).append("#SEP#");
									}
								}
								// Join consecutive xpath candidates with #XPATH#
								String targetString = targetStrings.toString().replaceAll("#XPATH##SEP#xpath=","#XPATH#");
								scriptProps.put("CTC", targetString );
							}else if(!testCaseJSON.getString("target").isEmpty()){
								
								if(testCaseJSON.getString("target").startsWith("xpath=")) {
									targetStrings.append(testCaseJSON.getString("target")).append("#XPATH#").append("#SEP#");
								}else {
									targetStrings.append(testCaseJSON.getString("target")).append("#SEP#");
								}
								scriptProps.put("CTC", targetStrings.toString());
							}
						}else {
							scriptProps.put("CTC", "");
						}
					}

					if (StringUtils.isNotEmpty(alternateTarget)) {
						scriptProps.put("CT", alternateTarget);
					}else if(testCaseJSON.has("target")) { 
						scriptProps.put("CT", testCaseJSON.getString("target")); 
					}

					if(testCaseJSON.has("value")) {
						 scriptProps.put("CV", testCaseJSON.getString("value")); 
					}
					if(testCaseJSON.has("stepTime")) {
						scriptProps.put("CM", testCaseJSON.getString("stepTime"));
					}
					if(testCaseJSON.has("URL")) { 
						scriptProps.put("SURL", testCaseJSON.getString("URL")); 
					}
					if(testCaseJSON.has("actionName")) { 
						scriptProps.put("DNAME", testCaseJSON.getString("actionName"));
					}

					parsedTestCase.add(scriptProps);
				}

				// To remove extra mouseOver from end of script
				for(int i = parsedTestCase.size() - 1; i >= 4 && (parsedTestCase.get(i).getProperty("CN").equals("mouseOver")); i--) {
					// Same trimming as the HTML path: indexes below 4 are never removed.
					AMLog.debug("Removing extra mouse Over from the script");
					parsedTestCase.remove(i);
				}

				if (isSeleniumTestCase && !parsedTestCase.isEmpty()) {
					insertDefaultValuesForSeleniumScript(parsedTestCase);
				}

				Properties props = getJythonScript(parsedTestCase, isAddMonitor);
				props.put("parsedTestCase", parsedTestCase);
				return props;  

			}catch (Exception e) {
				AMLog.debug("CreateRealBrowserTest: getJythonScriptFromJSONObject exception = "+e); 
			}
			return null; 

		}
		
		/**
		 * Accepts only id, name and xpath locators as replacements for a css target. Null gives
		 * false.
		 */
		private boolean replaceTarget(String target) {
			if(target != null && (target.startsWith("id=") || target.startsWith("name=") || target.startsWith("xpath="))) { 
				return true;
			}
			return false;
		}  

		/**
		 * Exact, case-sensitive comparison against every constant. A null command matches none and
		 * gives false.
		 */
		private static boolean isValidForTargets(String command) {
			if (Stream.of(Commands.values()).anyMatch( e -> e.getValue().equals(command) ) ) {
				return true;
			}
			return false;
		}

		//Commands for which target candidates are collected
		enum Commands {
			/**
			 * isValidForTargets compares against these strings, so adding a constant turns on
			 * candidate collection for that command name.
			 */
			CLICK("click"),
			CLICK_AND_WAIT("clickAndWait"),
			DOUBLE_CLICK("doubleClick"),
			DOUBLE_CLICK_AND_WAIT("doubleClickAndWait"),
			MOUSEOVER("mouseOver"),
			MOUSEOVER_AND_WAIT("mouseOverAndWait"),
			CONTEXT_MENU("contextMenu"),
			CHECK("check"),
			CHECK_AND_WAIT("checkAndWait"),
			UNCHECK("uncheck"),
			UNCHECK_AND_WAIT("uncheckAndWait"),
			FOCUS("focus"),
			FOCUS_AND_WAIT("focusAndWait"),
			TYPE("type"),
			TYPE_AND_WAIT("typeAndWait"),
			SELECT("select"),
			SELECT_AND_WAIT("selectAndWait"),
			TYPE_KEYS("typeKeys"),
			TYPE_KEYS_AND_WAIT("typeKeysAndWait"),
			SEND_KEYS("sendKeys"),
			SEN_KEYS_AND_WAIT("sendKeysAndWait"),
			SELECT_WINDOW("selectWindow"),
			SELECT_FRAME("selectFrame"),
			CLOSE("close"),
			CLOSE_AND_WAIT("closeAndWait");

			private final String value;

			Commands(String value) {
				this.value = value;
			}

			public String getValue() {
				return this.value;
			}

		}
}

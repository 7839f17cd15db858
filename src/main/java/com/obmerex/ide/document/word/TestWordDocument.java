/*
 * Script-style demo that fills a generated document through WordDocument: it opens one from a
 * template via MSWord, jumps to placeholder text with find, types headings under set styles,
 * builds two tables, inserts a picture, then saves and closes. Tables are filled cell by cell:
 * type, move right, and after the last cell insert a row below and move down then up before typing
 * the next row. Every call acts at the current cursor, so the order of calls is the layout.
 */
package com.obmerex.ide.document.word;

public class TestWordDocument {
	public static void main(String[] args) {
		MSWord msWord = new MSWord();
		WordDocument document = msWord.createWordDocumentFromTemplet("c:\\templete.dot");
		
		document.find("<标题一>");
		document.typeText("数据字典\r\n");
		document.setStyle("标题 2");
		document.typeText("数据字典定义\r\n");
		document.setStyle("正文");
		document.typeText("\r\n");
		String[] titles = new String[4];
		titles[0] = "数据名称";
		titles[1] = "中文名称";
		titles[2] = "备注";
		titles[3] = "";
		// Only the first three titles reach the table, since addTable copies as many titles as
		// there are columns.
		document.addTable(2,3,titles);//假设此处生成二行三列的表格
		
		document.typeText("123456789");//插入文本
		document.moveRight(1,1);//向右移动（向右一个单元格）
		document.typeText("用户甲");
		document.moveRight(1,1);//向右移动（向右一个单元格）
		document.typeText("示例省示例市示例路1号");
		
		document.insertRowsBelow(1);//向下插入一个空行
		document.moveDown(5,1);//向下移动（向下一个单元格）
		document.moveUp(5,1);//向上移动（向上一个单元格）
		document.typeText("33333333");
		document.moveRight(1,1);//向右移动（向右一个单元格）
		document.typeText("3333333");
		document.moveRight(1,1);//向右移动（向右一个单元格）
		document.typeText("333333333");
		
		document.insertRowsBelow(1);//向下插入一个空行
		document.moveDown(5,1);//向下移动（向下一个单元格）
		document.moveUp(5,1);//向上移动（向上一个单元格）
		document.typeText("000111222");
		document.moveRight(1,1);//向右移动（向右一个单元格）
		document.typeText("用户乙");
		document.moveRight(1,1);//向右移动（向右一个单元格）
		document.typeText("样例省样例市样例街2号");
		
		document.insertRowsBelow(1);//向下插入一个空行
		document.moveDown(5,1);//向下移动（向下一个单元格）
		document.moveUp(5,1);//向上移动（向上一个单元格）
		
		document.moveDown(5,2);//二次向下
		document.setStyle("标题 2");
		document.typeText("数据类型定义\r\n");
		
		document.setStyle("正文");
		int num = 25;
		document.addTable(2,3,titles);//假设此处生成二行三列的表格
		// Repeats the row pattern above 25 times, labelling the first cell row=0 through row=24.
		for(int i=0;i<num;i++)
		{
			document.typeText("row=" + i);//插入文本
			document.moveRight(1,1);//向右移动（向右一个单元格）
			document.typeText("XXXX");
			document.moveRight(1,1);//向右移动（向右一个单元格）
			document.typeText("XXXXX");
			
			document.insertRowsBelow(1);//向下插入一个空行
			document.moveDown(5,1);//向下移动（向下一个单元格）
			document.moveUp(5,1);//向上移动（向上一个单元格）
		}
		document.find("<流程定义>");
		document.typeText("流程定义\n");

		document.setStyle("标题 2");
		document.typeText("流程图\r\n");
		document.setStyle("正文");
		document.addPicture("c:\\echainstudio.jpg");
		document.typeText("\r\n");
		
		// Save comes before close, since close is the last call made with the document's handle.
		document.saveAs("c:\\genDocument.doc");
		document.close();
	}
}

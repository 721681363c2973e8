File Browser|Файлы
Back|Назад
Select|Выбрать
Open|Открыть
Select folder|Выбрать папку
Rename|Переименовать
Delete|Удалить
Info|Сведения
Path|Путь
Cancel|Отмена
Select drive|Выберите диск
Set Path|Путь
Confirm|Подтверждение
You delete file'|Удалить файл'
Rename file'|Переименовать файл'
Info:|Сведения:
Size:|Размер:
Total:|Всего:
Available:|Свободно:
Config|Настройки
Exit|Выход
Error|Ошибка
Extract|Извлечь
Select all|Выбрать все
Extract to|Извлечь в
Break|Прервать
Complete|Готово
Options|Параметры
Archive extensions|Расширения архивов
Zip: Ignore file path|Zip: без путей файлов
UnZip: Ignore file path|UnZip: без путей файлов
Save path on exit|Запомнить путь при выходе
Use locale|Язык телефона
